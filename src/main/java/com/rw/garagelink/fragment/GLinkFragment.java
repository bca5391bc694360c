/*
 * Lists the saved peripherals, updates each row's signal strength and last-seen time from BLE scan
 * results, and sends a door request to the row the user taps. onViewCreated builds the list, loads
 * rows from DBPeripheral, registers a LeScanner listener and starts a one-minute redraw timer;
 * setArguments reloads the rows and registers the listener again. A tap stores the row in
 * mPeripheral, sends a time sync and masks the screen. Replies reaching onCharacteristicRead then
 * trigger a switchDoor request, record the toggled state, or resend the sync. The mask closes
 * through showSuccess, or through showError after 30 seconds; onDestroyView stops the timer and
 * the scan.
 */
package com.rw.garagelink.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rw.garagelink.R;
import com.rw.garagelink.adpters.GLinkAdapter;
import com.rw.garagelink.application.App;
import com.rw.garagelink.core.bluetooth.LeRequest;
import com.rw.garagelink.core.bluetooth.LeScanner;
import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.models.PeripheralModel;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GLinkFragment extends Fragment {

    /**
     * Kept across view recreations: onCreateView inflates it once and later only detaches it from
     * its previous parent, because a view that still has a parent cannot be added to a new
     * container.
     */
    private View layout;

    /**
     * Replaced as a whole by loadDataSource, so scan callbacks index the list that the adapter
     * currently shows and row positions match adapter positions.
     */
    private List<PeripheralModel> dataSource = new ArrayList<>();
    private GLinkAdapter gLinkAdapter;
    private SVProgressHUD mSVProgressHUD;
    private Handler mHandler;
    /**
     * Null until the first row tap.
     */
    private PeripheralModel mPeripheral;
    /**
     * Timer runs its tasks on its own background thread, which is why startTimer posts the redraw
     * to the main looper.
     */
    private Timer mTimer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_glink, container, false);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mSVProgressHUD = new SVProgressHUD(getContext());
        // Created on the main thread, so this Handler posts to the main looper and the
        // showProgress timeout runs on the UI thread.
        mHandler = new Handler();
        mTimer = new Timer();
        gLinkAdapter = new GLinkAdapter(getContext());
        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        // The layout and its RecyclerView are reused, so this check stops a second divider from
        // being stacked on each recreation.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(gLinkAdapter);
        gLinkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // mPeripheral is the peripheral that onCharacteristicRead acts on. Its on flag is
                // flipped only when the opener confirms the switch.
                mPeripheral = dataSource.get(position);
                LeRequest.synchronizedTime(mPeripheral);
                showProgress();
            }
        });
        // Must follow the adapter setup above, because loadDataSource pushes the rows into
        // gLinkAdapter.
        loadDataSource();
        leScanner();
        startTimer();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        loadDataSource();
        leScanner();
    }

    private void loadDataSource() {
        // Takes the full list from the database and hands it to the adapter, discarding any rssi
        // or time values set in memory.
        dataSource = DBPeripheral.getAllPeripheral();
        gLinkAdapter.replaceData(dataSource);
    }

    private void startTimer() {
        // Initial delay 0 and period 60 * 1000 = 60,000 ms: rows redraw at once and then every
        // minute, even when no scan result arrives.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list has nothing to redraw, so the notify is skipped.
                        if (dataSource.size() > 0) {
                            gLinkAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }, 0, 60 * 1000);
    }


    private void cancelTimer() {
        // A cancelled Timer cannot schedule again, so onViewCreated creates a new one before
        // calling startTimer.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // onViewCreated starts the timer and the scan again for a new view.
        super.onDestroyView();
        cancelTimer();
        LeScanner.getInstance().stopLeScan();
        LeScanner.getInstance().setOnLeScanListener(null);
    }

    private void leScanner() {
        // SettingFragment.setArguments stops the scan only when the discover state is 3, the value
        // set here.
        LeScanner.getInstance().setDiscoverState(3);
        LeScanner.getInstance().startLeScan();
        LeScanner.getInstance().setOnLeScanListener(new LeScanner.OnLeScanListener() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Matches by Bluetooth address and stops at the first hit. It stamps the time in
                // milliseconds and the rssi, then redraws only that row; devices not in the list
                // are ignored.
                for (int i = 0; i < dataSource.size(); i++) {
                    PeripheralModel peripheralModel = dataSource.get(i);
                    if (peripheralModel.getAddress().equals(device.getAddress())) {
                        peripheralModel.setTimeInterval(System.currentTimeMillis());
                        peripheralModel.setRssi(rssi);
                        gLinkAdapter.notifyItemChanged(i);
                        break;
                    }

                }
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Saves the new connection state for the matching peripheral, but does not redraw
                // its row.
                for (PeripheralModel peripheralModel : dataSource) {
                    if (peripheralModel.getAddress().equals(gatt.getDevice().getAddress())) {
                        peripheralModel.setStatus(newState);
                        DBPeripheral.updatePeripheral(peripheralModel);
                        break;
                    }
                }
            }

            @Override
            public void onDiscoverPeripheral(PeripheralModel peripheral) {

            }

            @Override
            public void onCharacteristicRead(byte[] data) {
                // Needs a reply of at least 8 bytes and a prior tap that set mPeripheral. If byte
                // 1 is 0xF1, the switch request follows. Otherwise, if byte 7 is 0xAA, on flips
                // (for example, false becomes true), is saved and reported. Any other reply
                // resends the time sync.
                if ((data[1] & 0xFF) == 0xF1) {
                    LeRequest.switchDoor(mPeripheral);
                } else if ((data[7] & 0xFF) == 0xAA) {
                    mPeripheral.setOn(!mPeripheral.getOn());
                    DBPeripheral.updatePeripheral(mPeripheral);
                    showSuccess();
                } else {
                    LeRequest.synchronizedTime(mPeripheral);
                }
            }
        });
    }

    private void showProgress() {
        // The black mask blocks input until showSuccess or showError dismisses it.
        mSVProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // Give up and report failure if no answer arrives in time
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        }, 30000);
    }

    private void showSuccess() {
        // Clears every pending runnable on mHandler, including the 30-second timeout, so a success
        // is not followed by a "Failed." toast.
        mHandler.removeCallbacksAndMessages(null);
        mSVProgressHUD.dismissImmediately();
        Toasty.success(App.getContext(), "Success!", 3, true).show();
    }

    private void showError() {
        // Also clears any other pending posts on mHandler before dismissing the mask.
        mHandler.removeCallbacksAndMessages(null);
        mSVProgressHUD.dismissImmediately();
        Toasty.error(App.getContext(), "Failed.", 3, true).show();
    }
}

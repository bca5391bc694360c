/*
 * Manages saved peripherals: lists them in swipeable rows, renames and deletes them, and adds new
 * ones found by a BLE scan or read from a QR capture. Pairing is a step machine in
 * onCharacteristicRead, keyed on mPeripheral.getStep(). Each reply either moves the step forward
 * or repeats the current request. On success the step becomes 2, the peripheral's index is stored,
 * the time is synced, a QR image is generated and saved, and scanning stops. setArguments installs
 * the scan listener. startScanning and showProgress mask the screen until a delayed runnable on
 * mHandler clears it.
 */
package com.rw.garagelink.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.daimajia.swipe.util.Attributes;
import com.rw.garagelink.R;
import com.rw.garagelink.activitys.CaptureActivity;
import com.rw.garagelink.adpters.SettingAdapter;
import com.rw.garagelink.core.bluetooth.LeRequest;
import com.rw.garagelink.core.bluetooth.LeScanner;
import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.dialog.InputDialog;
import com.rw.garagelink.models.PeripheralModel;
import com.rw.garagelink.utils.CodeUtils;
import com.rw.garagelink.utils.PermissionUtils;
import com.rw.garagelink.utils.StringUtils;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreations and detached from its old parent before being returned again.
     */
    private View layout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.scanningButton)
    Button scanningButton;

    @BindView(R.id.codeButton)
    Button codeButton;


    private List<PeripheralModel> dataSource = new ArrayList<>();

    private SettingAdapter settingAdapter;

    /**
     * Serves as the request code for CaptureActivity and is also compared with the result code, so
     * a capture result is handled only when the result code equals 1000.
     */
    public static final int REQUEST_CODE = 1000;
    private Handler mHandler;
    private SVProgressHUD mSVProgressHUD;
    /**
     * Shared by discovery, the pairing replies and deletion; onCharacteristicRead reads its step.
     */
    private PeripheralModel mPeripheral;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_setting, container, false);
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
        // Fills the three @BindView fields through SettingFragment_ViewBinding; the listeners and
        // adapter setup below need them.
        ButterKnife.bind(this, view);
        mSVProgressHUD = new SVProgressHUD(getContext());
        mHandler = new Handler();
        scanningButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        // The adapter starts with dataSource; loadDataSource later replaces its contents with the
        // database rows.
        settingAdapter = new SettingAdapter(getContext(), dataSource);
        // Lets only one row be swiped open at a time.
        settingAdapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(settingAdapter);

        settingAdapter.setOnHeaderClickListener(new SettingAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View view, final int position) {
                // position is captured when the dialog opens. Pressing Done writes the entered
                // text to that row, saves it and redraws the row; Cancel leaves the row unchanged.
                new InputDialog(getContext())
                        .setTitleText("Tips")
                        .setHintText("Pls name:")
                        .setCancelText("Cancel")
                        .setConfirmText("Done")
                        .setConfirmClickListener(new InputDialog.OnClickListener() {
                            @Override
                            public void onClick(InputDialog inputDialog, String text) {
                                PeripheralModel peripheralModel = dataSource.get(position);
                                peripheralModel.setName(text);
                                DBPeripheral.updatePeripheral(peripheralModel);
                                settingAdapter.notifyItemChanged(position);
                            }
                        }).show();
            }
        });

        settingAdapter.setOnDeleteClickListener(new SettingAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View view, final int position) {
                // The step is set to 1000 before the delete request. The database row is removed
                // at once, while the list row is removed after two seconds by showProgress.
                mPeripheral = dataSource.get(position);
                mPeripheral.setStep(1000);
                LeRequest.delete(mPeripheral);
                DBPeripheral.deletePeripheral(mPeripheral);
                showProgress(position);
            }
        });
        loadDataSource();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        loadDataSource();
        LeScanner.getInstance().setOnLeScanListener(onLeScan);
        if (LeScanner.getInstance().getmDiscoverState() == 3) {
            LeScanner.getInstance().stopLeScan();
        }

    }

    private LeScanner.OnLeScanListener onLeScan = new LeScanner.OnLeScanListener() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Saves the new connection state for the matching peripheral without redrawing its
            // row.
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
            // The discovered peripheral becomes the target of the pairing replies, and its step
            // selects the case in onCharacteristicRead.
            mPeripheral = peripheral;
            LeScanner.getInstance().stopLeScan();
        }

        @Override
        public void onCharacteristicRead(byte[] data) {
            // Step-driven pairing: each reply either advances the step or repeats the request
            switch (mPeripheral.getStep()) {
                case 0:
                    // Step 0 advances to 1 only when byte 1 is 0xA0 and byte 7 is 0xAA; any other
                    // reply repeats the initialize request. Replies must hold at least 8 bytes.
                    if (((data[1] & 0xFF) == 0xA0) && ((data[7] & 0xFF) == 0xAA)) {
                        mPeripheral.setStep(1);
                        LeRequest.authorizationPeripheral(mPeripheral);
                    } else {
                        LeRequest.initializePeripheral(mPeripheral);
                    }
                    break;
                case 1:
                    // Success needs byte 1 to be 0xA1 and byte 7 to be 0xAA. Byte 6 is kept as the
                    // index, then the time is synced, the peripheral is saved and scanning stops.
                    // A failed reply repeats the initialize request and leaves the step at 1.
                    if (((data[1] & 0xFF) == 0xA1) && ((data[7] & 0xFF) == 0xAA)) {
                        mPeripheral.setStep(2);
                        mPeripheral.setIndex(data[6]);
                        LeRequest.synchronizedTime(mPeripheral);
                        addNewPeripheral(mPeripheral);
                        stopScanning();
                    } else {
                        LeRequest.initializePeripheral(mPeripheral);
                    }
                    break;
                case 11:
                    // Accepts the same success reply as step 1, but retries with
                    // userAuthorizationPeripheral. Steps with no case here, such as 2 or 1000, are
                    // ignored.
                    if (((data[1] & 0xFF) == 0xA1) && ((data[7] & 0xFF) == 0xAA)) {
                        mPeripheral.setStep(2);
                        mPeripheral.setIndex(data[6]);
                        LeRequest.synchronizedTime(mPeripheral);
                        addNewPeripheral(mPeripheral);
                        stopScanning();
                    } else {
                        LeRequest.userAuthorizationPeripheral(mPeripheral);
                    }
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Builds a peripheral from the mac, id and key byte-array extras, asks LeRequest to scan
        // for it, and masks the screen with a 10-second limit.
        if (resultCode == REQUEST_CODE) {
            PeripheralModel peripheralModel = new PeripheralModel();
            peripheralModel.setMac(data.getByteArrayExtra("mac"));
            peripheralModel.setId(data.getByteArrayExtra("id"));
            peripheralModel.setKey(data.getByteArrayExtra("key"));
            LeRequest.startScanningUserPeripheral(peripheralModel);
            startScanning();
        }
    }

    private void addNewPeripheral(PeripheralModel peripheralModel) {
        // QR payload carrying the peripheral's mac, id and key
        String code = "qr2:0:02:" + StringUtils.bytesToHexString(peripheralModel.getMac()) + ":" + StringUtils.bytesToHexString(peripheralModel.getId()) + ":" + StringUtils.bytesToHexString(peripheralModel.getKey()) + ":01";
        Bitmap bitmap = CodeUtils.createQRCode(code, 1000);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 100. Both the bitmap and the bytes are
        // stored on the model, and only the bytes suit the database.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        peripheralModel.setQrBitmap(bitmap);
        peripheralModel.setQr(baos.toByteArray());
        // Added before the post, so setNewData on the main thread already sees the new row; the
        // adapter update is posted because this may run off the UI thread.
        dataSource.add(peripheralModel);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                settingAdapter.setNewData(dataSource);
            }
        });
        DBPeripheral.insertPeripheral(peripheralModel);
    }

    private void loadDataSource() {
        // Replaces the list reference, so later positions and additions refer to the database
        // copy.
        dataSource = DBPeripheral.getAllPeripheral();
        settingAdapter.replaceData(dataSource);
    }


    @Override
    public void onClick(View view) {
        // Any click other than scanningButton is treated as codeButton. Scanning requests the
        // location permission group, sets discover state 1 and starts the scan.
        if (view == scanningButton) {
            PermissionUtils.requestPermission(getContext(), Permission.Group.LOCATION);
            LeScanner.getInstance().setDiscoverState(1);
            LeScanner.getInstance().startLeScan();
            startScanning();
        } else {
            // Opens CaptureActivity with a fade animation; its result is read in onActivityResult.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(layout.getContext(), R.anim.fade_in, R.anim.fade_out);
            startActivityForResult(new Intent(getContext(), CaptureActivity.class), REQUEST_CODE, options.toBundle());
        }
    }



    private void showProgress(final int position) {
        mSVProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // After 2000 ms, removes the row at the position captured at click time, closes its swipe
        // state and resets the adapter data.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSVProgressHUD.dismissImmediately();
                dataSource.remove(position);
                settingAdapter.closeItem(position);
                settingAdapter.setNewData(dataSource);
            }
        }, 2000);
    }

    private void startScanning() {
        mSVProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // The scan runs for at most 10,000 ms unless pairing stops it sooner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
            }
        }, 10000);
    }

    private void stopScanning() {
        mHandler.removeMessages(0);
        mSVProgressHUD.dismissImmediately();
        // State 3 matches GLinkFragment's value, so SettingFragment.setArguments will also stop a
        // scan in this state.
        LeScanner.getInstance().setDiscoverState(3);
        LeScanner.getInstance().stopLeScan();
    }

}

/*
 * Obtains the platform Bluetooth objects, prompts the user to turn Bluetooth on, and watches
 * adapter state broadcasts. The constructor fills the manager and adapter on API 18 or later and
 * the LE advertiser and scanner on API 21 or later, then registers the receiver through start().
 * On older API levels those fields stay null, so the getters return null. Whenever the adapter
 * later reports it is off, the receiver raises the enable request again.
 */
package com.rw.garagelink.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class BluetoothLeManager {

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private BluetoothLeScanner mBluetoothLeScanner;

    public BluetoothManager getBluetoothManager() {

        return mBluetoothManager;
    }

    public BluetoothAdapter getmBluetoothAdapter() {

        return mBluetoothAdapter;
    }

    public BluetoothLeAdvertiser getmBluetoothLeAdvertiser() {

        return mBluetoothLeAdvertiser;
    }

    public BluetoothLeScanner getmBluetoothLeScanner() {

        return mBluetoothLeScanner;
    }

    public BluetoothLeManager (Context context) {

        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If Bluetooth is off at construction, the system enable dialog is launched at once.
            // Construction does not wait for the user's answer, so the advertiser and scanner
            // below may be fetched while the adapter is still off.
            if (!mBluetoothAdapter.isEnabled()) {

                bluetoothIntent();
            }
        }

        // The advertiser and scanner are taken from the default adapter again rather than from
        // mBluetoothAdapter, and are only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mBluetoothLeAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
            mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        }

        start();
    }

    public void start() {

        IntentFilter adapterFilter = new IntentFilter();
        adapterFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        adapterFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        adapterFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registers the receiver against the stored context. The discovery actions are in the
        // filter, but the receiver only acts on state changes.
        mContext.registerReceiver(receiver, adapterFilter);
    }

    private void bluetoothIntent() {

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // NEW_TASK lets the enable dialog start from a context that is not an Activity, such as an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // ERROR is the fallback when the extra is missing, so a missing state goes to the
                // error branch instead of matching a case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state != BluetoothAdapter.ERROR) {

                    switch (state) {

                        case BluetoothAdapter.STATE_OFF:

                            // Each switch to off leads straight to a new enable prompt.
                            bluetoothIntent();

                            System.out.println("Bluetooth STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            System.out.println("Bluetooth STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            System.out.println("Bluetooth STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            System.out.println("Bluetooth STATE_TURNING_OFF");
                            break;
                        default:
                            break;
                    }

                } else {
                    System.out.println("Bluetooth ERROR");
                }
            }
        }
    };
}

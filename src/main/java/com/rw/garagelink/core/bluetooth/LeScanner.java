/*
 * Every scan result passes through mLeScanCallback, which routes it by mDiscoverState. A matching
 * opener gets a PeripheralModel and a LeRequest is started on it. connect links to an address
 * through BleManager; on success it turns on notifications for the fff1 characteristic and, once
 * that succeeds, sends again the request chosen by mRequestState. The listener, the target
 * peripheral and both states are mutable fields of the single instance, so callers set the
 * peripheral and request state before calling connect.
 */
package com.rw.garagelink.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.rw.garagelink.application.App;
import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.models.PeripheralModel;

import java.util.Arrays;

/**
 * The one BLE scanner and link of the app. Scan results go by discover state: 3 hands each result
 * to the listener, 1 pairs the first opener not stored yet, 2 finds the opener of a QR code. The
 * request in hand (request state) is sent again once its opener is connected.
 */
public class LeScanner {
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String DEFAULT_NAME = "gLink";

    /**
     * Created on the first getInstance. The constructor uses App.getContext, which must be set by
     * then.
     */
    private static LeScanner instance;
    private final BluetoothLeManager mBluetoothLeManager;
    private OnLeScanListener mOnLeScanListener;
    private PeripheralModel mPeripheral;
    private int mDiscoverState;
    private int mRequestState;

    private LeScanner() {
        mBluetoothLeManager = new BluetoothLeManager(App.getContext().getApplicationContext());
    }

    public static synchronized LeScanner getInstance() {
        if (instance == null) {
            instance = new LeScanner();
        }
        return instance;
    }

    public void setOnLeScanListener(OnLeScanListener listener) {
        mOnLeScanListener = listener;
    }

    public void setDiscoverState(int discoverState) {
        mDiscoverState = discoverState;
    }

    public int getmDiscoverState() {
        return mDiscoverState;
    }

    public void setPeripheral(PeripheralModel peripheral) {
        mPeripheral = peripheral;
    }

    public void setRequestState(int requestState) {
        mRequestState = requestState;
    }

    /**
     * Uses the adapter's older startLeScan. The same callback object must be passed to stopLeScan
     * to end the scan, which is why it is kept in a field.
     */
    public void startLeScan() {
        mBluetoothLeManager.getmBluetoothAdapter().startLeScan(mLeScanCallback);
    }

    public void stopLeScan() {
        mBluetoothLeManager.getmBluetoothAdapter().stopLeScan(mLeScanCallback);
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The default state 0, and any other value outside 1 to 3, ignores the result.
            switch (mDiscoverState) {
                case 1:
                    discoverNewPeripheral(device, scanRecord);
                    break;
                case 2:
                    discoverUserPeripheral(device, scanRecord);
                    break;
                case 3:
                    if (mOnLeScanListener != null) {
                        mOnLeScanListener.onLeScan(device, rssi, scanRecord);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** Manufacturer data of an opener: its mac (6 bytes), then its id (6 bytes); else null. */
    private static byte[] openerData(byte[] scanRecord) {
        byte[] data = BluetoothLeUtils.manufacturerDataBytes(scanRecord);
        // Records with fewer than 12 bytes of manufacturer data give null, so the copyOfRange
        // calls on the result always have 12 bytes.
        return (data == null || data.length < 12) ? null : data;
    }

    private void discoverNewPeripheral(BluetoothDevice device, byte[] scanRecord) {
        byte[] data = openerData(scanRecord);
        // An address already stored is skipped, so only openers not yet paired start pairing, and
        // a stored opener seen again does nothing.
        if (data == null || DBPeripheral.containsPeripheral(device.getAddress())) {
            return;
        }
        PeripheralModel peripheral = new PeripheralModel();
        peripheral.setMac(Arrays.copyOfRange(data, 0, 6));
        peripheral.setId(Arrays.copyOfRange(data, 6, 12));
        // Each new opener gets a fresh random 8-byte key, and its step is set to 0 before the
        // initialize request.
        peripheral.setKey(BluetoothLeUtils.randomBytes(8));
        peripheral.setStep(0);
        // found fills in the address, names and identity before LeRequest receives the model.
        found(peripheral, device);
        LeRequest.initializePeripheral(peripheral);
    }

    private void discoverUserPeripheral(BluetoothDevice device, byte[] scanRecord) {
        byte[] data = openerData(scanRecord);
        PeripheralModel peripheral = mPeripheral;
        // Only an opener whose first 6 data bytes equal mPeripheral's mac matches. Other openers,
        // or a null mPeripheral, are ignored.
        if (data == null || peripheral == null || !Arrays.equals(Arrays.copyOfRange(data, 0, 6), peripheral.getMac())) {
            return;
        }
        peripheral.setStep(11);
        found(peripheral, device);
        LeRequest.userAuthorizationPeripheral(peripheral);
    }

    /** Gives a found opener this phone's identity as a new user and tells the listener. */
    private void found(PeripheralModel peripheral, BluetoothDevice device) {
        peripheral.setAddress(device.getAddress());
        // Falls back to gLink when the device advertises no name.
        peripheral.setName(device.getName() != null ? device.getName() : DEFAULT_NAME);
        peripheral.setPhoneName(Build.MODEL);
        // Each call draws a new 5-byte appId and 6-byte userKey, so an opener found twice gets a
        // different identity each time.
        peripheral.setAppId(BluetoothLeUtils.randomBytes(5));
        peripheral.setUserKey(BluetoothLeUtils.randomBytes(6));
        if (mOnLeScanListener != null) {
            mOnLeScanListener.onDiscoverPeripheral(peripheral);
        }
    }

    public void connect(String address, boolean autoConnect) {
        // mPeripheral is read once here, so these callbacks update the model that was current when
        // connect was called. sendRequest, by contrast, reads mPeripheral when notifications
        // start.
        final PeripheralModel peripheral = mPeripheral;
        BleManager.getInstance().connect(address, autoConnect, new BleGattCallback() {
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                System.out.println("Connection failed: " + exception.getDescription());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The BleDevice is kept on the model, and the status follows connects and
                // disconnects.
                peripheral.setBleDevice(bleDevice);
                peripheral.setStatus(BluetoothProfile.STATE_CONNECTED);
                if (mOnLeScanListener != null) {
                    mOnLeScanListener.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_CONNECTED);
                }
                // The request is sent again only after onNotifySuccess, so notifications are on
                // before anything is written. If they fail, nothing is sent.
                BleManager.getInstance().notify(bleDevice, SERVICE_UUID, CHARACTERISTIC_UUID, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        sendRequest();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        System.out.println("Notification failed: " + exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        if (mOnLeScanListener != null) {
                            mOnLeScanListener.onCharacteristicRead(data);
                        }
                    }
                });
            }

            @Override
            public void onDisConnected(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                peripheral.setStatus(BluetoothProfile.STATE_DISCONNECTED);
                if (mOnLeScanListener != null) {
                    mOnLeScanListener.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    /** Sends the request in hand again, now that its opener is connected. */
    private void sendRequest() {
        // Request state 6, or any value outside 1 to 7, sends nothing.
        switch (mRequestState) {
            case 1:
                LeRequest.initializePeripheral(mPeripheral);
                break;
            case 2:
                LeRequest.authorizationPeripheral(mPeripheral);
                break;
            case 3:
                LeRequest.userAuthorizationPeripheral(mPeripheral);
                break;
            case 4:
                LeRequest.synchronizedTime(mPeripheral);
                break;
            case 5:
                LeRequest.switchDoor(mPeripheral);
                break;
            case 7:
                LeRequest.delete(mPeripheral);
                break;
            default:
                break;
        }
    }

    /**
     * A failed write is only printed and a successful one does nothing, so callers learn nothing
     * of the outcome from this call.
     */
    public void writeCharacteristic(BleDevice bleDevice, byte[] data) {
        BleManager.getInstance().write(bleDevice, SERVICE_UUID, CHARACTERISTIC_UUID, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
                System.out.println("Write failed: " + exception.getDescription());
            }
        });
    }

    /**
     * onLeScan fires only in discover state 3, and onDiscoverPeripheral fires when state 1 or 2
     * finds an opener. onConnectionStateChange and onCharacteristicRead come only after connect.
     */
    public interface OnLeScanListener {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

        void onDiscoverPeripheral(PeripheralModel peripheral);

        void onCharacteristicRead(byte[] data);
    }
}

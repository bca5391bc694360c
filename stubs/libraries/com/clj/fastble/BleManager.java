/*
 * Stand-in for FastBle's BleManager (not served by any registry): a small working replacement with
 * only the members GarageLink calls. It does the work over android.bluetooth (connectGatt,
 * discoverServices, notifications with their client configuration descriptor, writes) and keeps to
 * the connect timeout, reconnect count and operation timeout it is given. Callbacks come on the
 * main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> mConnections = new HashMap<>();
    private Application mContext;
    private boolean mLog;
    private int mReConnectCount;
    private long mReConnectInterval;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public BleManager enableLog(boolean enable) {
        mLog = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        mReConnectCount = count;
        mReConnectInterval = intervalMillis;
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        mConnectOverTime = millis;
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        mOperateTimeout = millis;
        return this;
    }

    private void log(String message) {
        if (mLog) {
            Log.i(TAG, message);
        }
    }

    /**
     * Connects to the device at mac and discovers its services; a device already connected is
     * reported connected again. Each attempt lasts the connect timeout, and a failed one is retried
     * the reconnect count of times.
     */
    public BluetoothGatt connect(String mac, boolean autoConnect, final BleGattCallback callback) {
        // Keyed by the device's address as BleDevice.getMac gives it, which notify and write use.
        mac = mac.toUpperCase();
        Connection old = mConnections.get(mac);
        if (old != null && old.connected) {
            old.callback = callback;
            final Connection connection = old;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectSuccess(connection.bleDevice, connection.gatt, BluetoothGatt.GATT_SUCCESS);
                }
            });
            return old.gatt;
        }
        if (old != null) {
            old.close();
        }
        // FastBle's connect reports onConnectFail at once when Bluetooth is off; this stub makes
        // no such check and goes straight on to connectGatt.
        BleDevice bleDevice = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        Connection connection = new Connection(bleDevice, autoConnect, callback);
        mConnections.put(mac, connection);
        connection.attempt();
        return connection.gatt;
    }

    /** Turns on notifications of a characteristic and writes its client configuration descriptor. */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Connection connection = mConnections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("notification not supported"));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        // FastBle fails a notify whose setup gets no answer within the operation timeout; here the
        // descriptor write has no timeout, so a lost onDescriptorWrite leaves the callback
        // unanswered.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            callback.onNotifyFailure(new BleException("descriptor write failed"));
        }
    }

    /** Writes data to a characteristic; the result must come within the operation timeout. */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, final BleWriteCallback callback) {
        final Connection connection = mConnections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("characteristic not found"));
            return;
        }
        connection.writeCallback = callback;
        mHandler.postDelayed(connection.writeTimeout, mOperateTimeout);
        // FastBle by default splits data longer than 20 bytes into several packet writes; this
        // stub writes the whole array as one characteristic value.
        characteristic.setValue(data);
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            mHandler.removeCallbacks(connection.writeTimeout);
            connection.writeCallback = null;
            callback.onWriteFailure(new BleException("write refused"));
        }
    }

    /** One link to a device, and the GATT callback that serves it. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final boolean autoConnect;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BleGattCallback callback;
        BleWriteCallback writeCallback;
        BluetoothGatt gatt;
        boolean connected;
        int retriesLeft = mReConnectCount;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                attemptFailed("connect timeout");
            }
        };

        final Runnable writeTimeout = new Runnable() {
            @Override
            public void run() {
                BleWriteCallback pending = writeCallback;
                writeCallback = null;
                if (pending != null) {
                    pending.onWriteFailure(new BleException("write timeout"));
                }
            }
        };

        Connection(BleDevice bleDevice, boolean autoConnect, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.autoConnect = autoConnect;
            this.callback = callback;
        }

        void attempt() {
            log("connecting to " + bleDevice.getMac());
            mHandler.postDelayed(connectTimeout, mConnectOverTime);
            gatt = bleDevice.getDevice().connectGatt(mContext, autoConnect, this);
        }

        void attemptFailed(String reason) {
            mHandler.removeCallbacks(connectTimeout);
            log("connection to " + bleDevice.getMac() + " failed: " + reason);
            gatt.close();
            if (retriesLeft-- > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnections.get(bleDevice.getMac()) == Connection.this) {
                            attempt();
                        }
                    }
                }, mReConnectInterval);
            } else {
                mConnections.remove(bleDevice.getMac());
                callback.onConnectFail(bleDevice, new BleException(reason));
            }
        }

        void close() {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(writeTimeout);
            if (gatt != null) {
                gatt.close();
            }
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                        if (!g.discoverServices()) {
                            attemptFailed("service discovery failed");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            connected = false;
                            mConnections.remove(bleDevice.getMac());
                            close();
                            callback.onDisConnected(bleDevice, g, status);
                        } else {
                            attemptFailed("disconnected");
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(connectTimeout);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        attemptFailed("service discovery failed");
                        return;
                    }
                    connected = true;
                    log("connected to " + bleDevice.getMac());
                    callback.onConnectSuccess(bleDevice, g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            final BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (notifyCallback == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notifyCallback.onNotifySuccess();
                    } else {
                        notifyCallback.onNotifyFailure(new BleException("descriptor write failed"));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(writeTimeout);
                    BleWriteCallback pending = writeCallback;
                    writeCallback = null;
                    if (pending == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        pending.onWriteSuccess(value);
                    } else {
                        pending.onWriteFailure(new BleException("write failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }
    }
}

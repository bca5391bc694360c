/*
 * Stand-in for FastBle's BleGattCallback (not served by any registry): a small working replacement
 * with only the members GarageLink calls.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/** Outcome of BleManager.connect, delivered on the main thread. */
public abstract class BleGattCallback {
    /** Every attempt failed (timeout or refusal). */
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Connected and services discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** An established connection was lost. */
    public abstract void onDisConnected(BleDevice bleDevice, BluetoothGatt gatt, int status);
}

/*
 * Stand-in for FastBle's BleDevice (not served by any registry): a small working replacement with
 * only the members GarageLink calls.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A remote BLE device known to BleManager. */
public class BleDevice {
    private final BluetoothDevice mDevice;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getMac() {
        return mDevice.getAddress();
    }
}

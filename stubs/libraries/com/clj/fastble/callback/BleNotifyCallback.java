/*
 * Stand-in for FastBle's BleNotifyCallback (not served by any registry): a small working
 * replacement with only the members GarageLink calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Outcome of BleManager.notify and each notification after it, on the main thread. */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}

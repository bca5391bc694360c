/*
 * Stand-in for FastBle's BleWriteCallback (not served by any registry): a small working
 * replacement with only the members GarageLink calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Outcome of BleManager.write, on the main thread. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

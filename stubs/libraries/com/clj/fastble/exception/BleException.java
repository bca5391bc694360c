/*
 * Stand-in for FastBle's BleException (not served by any registry): a small working replacement
 * with only the members GarageLink calls.
 */
package com.clj.fastble.exception;

/** Why a BLE operation failed. */
public class BleException {
    private final String mDescription;

    public BleException(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}

/*
 * A plain mutable holder: each setter stores the value exactly as given, with no checks or copies.
 * Any byte array passed in therefore stays shared with the caller. LeScanner fills in the fields
 * when it finds an opener and updates status and bleDevice as the link changes.
 */
package com.rw.garagelink.models;

import android.graphics.Bitmap;

import com.clj.fastble.data.BleDevice;

/**
 * A paired garage-door opener: the entity that PeripheralModelDao stores in PERIPHERAL_MODEL.
 * qrBitmap and bleDevice are not stored; they are set while the app runs.
 */
public class PeripheralModel {
    private Long _id;
    /**
     * The device address as the scan reports it, e.g. "C0:FF:EE:00:00:01". LeScanner uses it to
     * tell whether an opener is already stored.
     */
    private String address;
    private String identifier;
    /**
     * The device's advertised name, or gLink when it has none.
     */
    private String name;
    /**
     * Set by LeScanner to this phone's Build.MODEL.
     */
    private String phoneName;
    /**
     * mac and id are the first and last 6 of the opener's 12 manufacturer-data bytes. The QR scan
     * compares mac to find the right opener.
     */
    private byte[] mac;
    private byte[] id;
    /**
     * LeScanner makes an 8-byte random key for a newly found opener.
     */
    private byte[] key;
    /**
     * appId is 5 random bytes and userKey is 6, both drawn again each time the opener is found.
     */
    private byte[] appId;
    private byte[] userKey;
    private byte[] qr;
    private long timeInterval;
    /**
     * Holds BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED after a connect.
     */
    private int status;
    private int index;
    private int rssi;
    /**
     * LeScanner sets step to 0 for a newly found opener and to 11 for one found from a QR code.
     */
    private int step;
    private boolean on;
    private Bitmap qrBitmap;
    private BleDevice bleDevice;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getAppId() {
        return appId;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public byte[] getUserKey() {
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    public byte[] getQr() {
        return qr;
    }

    public void setQr(byte[] qr) {
        this.qr = qr;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean getOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}

/*
 * Builds the encrypted 20-byte commands for a peripheral and sends them through the shared
 * LeScanner. Each request method first stores the peripheral and a numeric request or discover
 * state on the singleton. If the peripheral has no BLE device or is not connected, the method only
 * asks LeScanner to connect and sends nothing in that call. When connected, it fills a 16-byte
 * block and a 16-byte AES key from the peripheral's fields and encrypts the block with AES-128 in
 * ECB mode. It then writes a frame of two header bytes, the 16 cipher bytes and two trailing
 * bytes.
 */
package com.rw.garagelink.core.bluetooth;

import android.bluetooth.BluetoothProfile;

import com.rw.garagelink.models.PeripheralModel;

public class LeRequest {


    /*
       Initialize the peripheral
    */
    public static void initializePeripheral(PeripheralModel peripheral) {

        // The singleton is shared by every request, so setting the peripheral and state here
        // replaces whatever an earlier call stored.
        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        leScanner.setRequestState(1);

        if ((peripheral.getBleDevice() == null) || (peripheral.getStatus() != BluetoothProfile.STATE_CONNECTED)) {

            leScanner.connect(peripheral.getAddress(),false);
        } else {

            byte[] block = new byte[16];
            byte[] key = new byte[16];
            byte[] outputBlock = new byte[16];
            byte[] buffer = new byte[20];

            byte[] lockMacBytes = peripheral.getMac();
            byte[] peripheralId = peripheral.getId();
            byte[] secretKey = peripheral.getKey();

            // Block layout: id in bytes 0-5, 0x01 at 6, the first 8 key bytes at 7-14, and a
            // random byte at 15. The id, key and MAC must have at least 6, 8 and 6 bytes, or the
            // copies throw.
            block[6] = 0x01;
            block[15] = (byte)(Math.random() * 0xFF);

            System.arraycopy(peripheralId, 0, block, 0, 6);
            System.arraycopy(secretKey, 0, block, 7, 8);

            // The 16-byte AES key is the 6-byte MAC repeated: bytes 0-5 and 6-11 hold the full
            // MAC, and bytes 12-15 hold its first four bytes.
            System.arraycopy(lockMacBytes, 0, key, 0, 6);
            System.arraycopy(lockMacBytes, 0, key, 6, 6);
            System.arraycopy(lockMacBytes, 0, key, 12, 4);

            AES.AES128_ECB_encrypt(block, key, outputBlock);


            buffer[0] = (byte) 0xa0;
            buffer[1] = (byte) 0x00;
            // Frame bytes 18 and 19 are random and lie outside the encrypted range.
            buffer[18] = (byte)(Math.random() * 0xFF);
            buffer[19] = (byte)(Math.random() * 0xFF);

            System.arraycopy(outputBlock, 0, buffer, 2, outputBlock.length);

            leScanner.writeCharacteristic(peripheral.getBleDevice(), buffer);

        }
    }

    /*
    Authorization to the Peripheral
 */
    public static void authorizationPeripheral(PeripheralModel peripheral) {


        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        leScanner.setRequestState(2);

        if ((peripheral.getBleDevice() == null) || (peripheral.getStatus() != BluetoothProfile.STATE_CONNECTED)) {
            leScanner.connect(peripheral.getAddress(),false);
        } else {

            byte[] block = new byte[16];
            byte[] key = new byte[16];
            byte[] outputBlock = new byte[16];
            byte[] buffer = new byte[20];

            byte[] peripheralId = peripheral.getId();
            byte[] secretKey = peripheral.getKey();

            byte[] appBytes = peripheral.getAppId();
            byte[] usrBytes = peripheral.getUserKey();

            // Block layout: id at 0-5, zero at 6, 5 app-id bytes at 7-11, and user-key bytes 0-3
            // at 12-15. User-key bytes 4 and 5 go in clear at frame bytes 18-19, so the user key
            // needs at least 6 bytes.
            block[6] = 0x00;

            System.arraycopy(peripheralId, 0, block, 0, 6);
            System.arraycopy(appBytes, 0, block, 7, 5);
            System.arraycopy(usrBytes, 0, block, 12, 4);

            // The key is the first 8 secretKey bytes written twice to fill 16 bytes.
            System.arraycopy(secretKey, 0, key, 0, 8);
            System.arraycopy(secretKey, 0, key, 8, 8);

            AES.AES128_ECB_encrypt(block, key, outputBlock);

            buffer[0] = (byte) 0xa1;
            buffer[1] = (byte) 0x01;
            buffer[18] = usrBytes[4];
            buffer[19] = usrBytes[5];

            System.arraycopy(outputBlock, 0, buffer, 2, outputBlock.length);

            leScanner.writeCharacteristic(peripheral.getBleDevice(), buffer);
        }

    }


    public static void startScanningUserPeripheral(PeripheralModel peripheral) {

        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        // Unlike the other methods, this one sets a discover state and starts a scan instead of
        // connecting or writing.
        leScanner.setDiscoverState(2);
        leScanner.startLeScan();

    }

    /**
     * Sends the same frame as authorizationPeripheral; only the stored request state differs, 3
     * instead of 2.
     */
    public static void userAuthorizationPeripheral(PeripheralModel peripheral) {


        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        leScanner.setRequestState(3);

        if ((peripheral.getBleDevice() == null) || (peripheral.getStatus() != BluetoothProfile.STATE_CONNECTED)) {
            leScanner.connect(peripheral.getAddress(),false);
        } else {

            byte[] block = new byte[16];
            byte[] key = new byte[16];
            byte[] outputBlock = new byte[16];
            byte[] buffer = new byte[20];

            byte[] peripheralId = peripheral.getId();
            byte[] secretKey = peripheral.getKey();

            byte[] appBytes = peripheral.getAppId();
            byte[] usrBytes = peripheral.getUserKey();

            block[6] = 0x00;

            System.arraycopy(peripheralId, 0, block, 0, 6);
            System.arraycopy(appBytes, 0, block, 7, 5);
            System.arraycopy(usrBytes, 0, block, 12, 4);

            System.arraycopy(secretKey, 0, key, 0, 8);
            System.arraycopy(secretKey, 0, key, 8, 8);

            AES.AES128_ECB_encrypt(block, key, outputBlock);

            buffer[0] = (byte) 0xa1;
            buffer[1] = (byte) 0x01;
            buffer[18] = usrBytes[4];
            buffer[19] = usrBytes[5];

            System.arraycopy(outputBlock, 0, buffer, 2, outputBlock.length);

            leScanner.writeCharacteristic(peripheral.getBleDevice(), buffer);
        }

    }

    /*
       Synchronized time to the Peripheral
       */
    public static void synchronizedTime(PeripheralModel peripheral) {

        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        leScanner.setRequestState(4);

        if ((peripheral.getBleDevice() == null) || (peripheral.getStatus() != BluetoothProfile.STATE_CONNECTED)) {
            leScanner.connect(peripheral.getAddress(),false);
        } else {

            byte[] block = new byte[16];
            byte[] key = new byte[16];
            byte[] outputBlock = new byte[16];
            byte[] buffer = new byte[20];

            byte[] peripheralId = peripheral.getId();
            byte[] secretKey = peripheral.getKey();

            byte[] timeBytes = timeIntervalBytes();

            // Block layout: id at 0-5, the 4 time bytes at 6-9, and bytes 10-15 zero. The two
            // copies touch separate ranges, so their order does not matter.
            System.arraycopy(timeBytes, 0, block, 6, 4);
            System.arraycopy(peripheralId, 0, block, 0, 6);

            System.arraycopy(secretKey, 0, key, 0, 8);
            System.arraycopy(secretKey, 0, key, 8, 8);

            AES.AES128_ECB_encrypt(block, key, outputBlock);

            buffer[0] = (byte) 0xf1;
            buffer[1] = (byte) 0x01;
            // No trailing bytes are set here, so frame bytes 18-19 stay zero.
            System.arraycopy(outputBlock, 0, buffer, 2, outputBlock.length);

            leScanner.writeCharacteristic(peripheral.getBleDevice(), buffer);
        }
    }

    // Current Unix time in seconds as 4 big-endian bytes.
    private static byte[] timeIntervalBytes() {

        byte[] bytes = new byte[4];
        long time = (System.currentTimeMillis() / 1000);
        // Each byte is one 8-bit slice of the seconds count, highest first: 0x12345678 gives 0x12,
        // 0x34, 0x56, 0x78.
        bytes[0] = (byte)((time & 0xFF000000) >> 24);
        bytes[1] = (byte)((time & 0x00FF0000) >> 16);
        bytes[2] = (byte)((time & 0x0000FF00) >> 8);
        bytes[3] = (byte)((time & 0x000000FF));
        return bytes;
    }

    public static void switchDoor(PeripheralModel peripheral) {

        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        leScanner.setRequestState(5);

        if ((peripheral.getBleDevice() == null) || (peripheral.getStatus() != BluetoothProfile.STATE_CONNECTED)) {
            leScanner.connect(peripheral.getAddress(),false);
        } else {

            byte[] block = new byte[16];
            byte[] key = new byte[16];
            byte[] outputBlock = new byte[16];
            byte[] buffer = new byte[20];

            byte[] appBytes = peripheral.getAppId();
            byte[] usrBytes = peripheral.getUserKey();

            byte[] timeBytes = timeIntervalBytes();

            // This block uses neither the id nor the secret key. The app id sits at 0-4, the time
            // at 5-8, and bytes 9-15 are zero. The key is the first 6 user-key bytes repeated, in
            // the same pattern as the MAC key in initializePeripheral.
            System.arraycopy(appBytes, 0, block, 0, 5);
            System.arraycopy(timeBytes, 0, block, 5, 4);
            System.arraycopy(usrBytes, 0, key, 0, 6);
            System.arraycopy(usrBytes, 0, key, 6, 6);
            System.arraycopy(usrBytes, 0, key, 12, 4);

            AES.AES128_ECB_encrypt(block, key, outputBlock);

            buffer[0] = (byte) 0x11;
            // The index goes in clear as header byte 1. The cast keeps only its low 8 bits, so an
            // index of 258 is sent as 2.
            buffer[1] = (byte) peripheral.getIndex();

            System.arraycopy(outputBlock, 0, buffer, 2, outputBlock.length);

            leScanner.writeCharacteristic(peripheral.getBleDevice(), buffer);
        }
    }

    public static void delete(PeripheralModel peripheral) {

        LeScanner leScanner = LeScanner.getInstance();
        leScanner.setPeripheral(peripheral);
        leScanner.setRequestState(7);

        if ((peripheral.getBleDevice() == null) || (peripheral.getStatus() != BluetoothProfile.STATE_CONNECTED)) {

            leScanner.connect(peripheral.getAddress(),false);
        } else {

            byte[] block = new byte[16];
            byte[] key = new byte[16];
            byte[] outputBlock = new byte[16];
            byte[] buffer = new byte[20];

            byte[] peripheralId = peripheral.getId();
            byte[] secretKey = peripheral.getKey();
            byte[] appBytes = peripheral.getAppId();

            // The index sits at block byte 6, between the id and the app id, with bytes 12-15 left
            // zero. The same low-8-bit truncation applies.
            block[6] = (byte)peripheral.getIndex();

            System.arraycopy(peripheralId, 0, block, 0, 6);
            System.arraycopy(appBytes, 0, block, 7, 5);

            System.arraycopy(secretKey, 0, key, 0, 8);
            System.arraycopy(secretKey, 0, key, 8, 8);

            AES.AES128_ECB_encrypt(block, key, outputBlock);

            buffer[0] = (byte) 0xaf;
            buffer[1] = (byte) 0x01;

            System.arraycopy(outputBlock, 0, buffer, 2, outputBlock.length);

            leScanner.writeCharacteristic(peripheral.getBleDevice(), buffer);
        }
    }
}

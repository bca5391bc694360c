/*
 * Stand-in for the garage-door opener, a device that cannot run here: a plain stand-in that plays
 * the BLE peripheral through Robolectric's Bluetooth shadows. It is not the opener's firmware.
 *
 * While on, it advertises its mac and id (manufacturer data) to the LE scans registered on the
 * adapter about once a second, accepts GATT connections, offers the service and characteristic that
 * LeScanner names, and answers each 20-byte write a little later with a notification: byte 1
 * repeats the command, byte 6 carries the user's index, byte 7 is 0xAA when it accepts and 0x00
 * when it refuses. Requests are AES-128 ECB blocks under the keys LeRequest uses.
 */
package com.rw.garagelink.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.rw.garagelink.core.bluetooth.LeScanner;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GarageOpener {
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ANSWER_DELAY_MS = 50;

    private final String address;
    private final byte[] mac = new byte[6];
    private final byte[] id;
    private byte[] key;
    /** Users by index: {appId (5 bytes), userKey (6 bytes)}, or null once deleted. */
    private final List<byte[][]> users = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private int rssi = -55;
    private boolean on;
    private boolean doorOpen;

    /** An opener at address (its mac), with its 6-byte id, and the 8-byte key it holds or null. */
    public GarageOpener(String address, byte[] id, byte[] key) {
        this.address = address.toUpperCase();
        String[] parts = this.address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        this.id = id.clone();
        this.key = key == null ? null : key.clone();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public byte[] getMac() {
        return mac.clone();
    }

    public byte[] getKey() {
        return key == null ? null : key.clone();
    }

    public boolean isDoorOpen() {
        return doorOpen;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Registers a user as a phone that paired before would have; returns its index. */
    public int addUser(byte[] appId, byte[] userKey) {
        users.add(new byte[][] {appId.clone(), userKey.clone()});
        return users.size() - 1;
    }

    public boolean hasUser(byte[] appId, byte[] userKey) {
        for (byte[][] user : users) {
            if (user != null && Arrays.equals(user[0], appId) && Arrays.equals(user[1], userKey)) {
                return true;
            }
        }
        return false;
    }

    public void powerOn() {
        on = true;
        handler.post(advertise);
    }

    public void powerOff() {
        on = false;
        handler.removeCallbacks(advertise);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            byte[] record = new byte[31];
            record[0] = 13;
            record[1] = (byte) 0xFF;
            System.arraycopy(mac, 0, record, 2, 6);
            System.arraycopy(id, 0, record, 8, 6);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, rssi, record);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** A phone connects: offer the service, watch its writes, and report the link up. */
    private void accept(final BluetoothGatt gatt) {
        if (!on) {
            return;
        }
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(LeScanner.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(LeScanner.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                final byte[] request = shadowGatt.getLatestWrittenBytes().clone();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (on) {
                            byte[] reply = answer(request);
                            characteristic.setValue(reply);
                            app.onCharacteristicChanged(gatt, characteristic, reply);
                        }
                    }
                }, ANSWER_DELAY_MS);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    /** Carries out one request and gives the reply. */
    byte[] answer(byte[] request) {
        int command = request[0] & 0xFF;
        int index = 0;
        boolean ok = false;
        byte[] block;
        switch (command) {
            case 0xA0: // initialize: only an opener without a key takes the new one
                block = decrypt(request, concat(mac, mac, Arrays.copyOf(mac, 4)));
                ok = key == null && idMatches(block) && block[6] == 0x01;
                if (ok) {
                    key = Arrays.copyOfRange(block, 7, 15);
                }
                break;
            case 0xA1: // authorize a user: appId and the first 4 bytes of userKey, the rest in clear
                block = key == null ? null : decrypt(request, concat(key, key));
                ok = block != null && idMatches(block) && block[6] == 0x00;
                if (ok) {
                    byte[] userKey = concat(Arrays.copyOfRange(block, 12, 16), Arrays.copyOfRange(request, 18, 20));
                    index = addUser(Arrays.copyOfRange(block, 7, 12), userKey);
                }
                break;
            case 0xF1: // time
                block = key == null ? null : decrypt(request, concat(key, key));
                ok = block != null && idMatches(block);
                break;
            case 0x11: // switch the door, under the key of the user at the index in byte 1
                index = request[1] & 0xFF;
                byte[][] user = index < users.size() ? users.get(index) : null;
                if (user != null) {
                    block = decrypt(request, concat(user[1], user[1], Arrays.copyOf(user[1], 4)));
                    ok = Arrays.equals(Arrays.copyOf(block, 5), user[0]);
                }
                if (ok) {
                    doorOpen = !doorOpen;
                }
                break;
            case 0xAF: // delete the user at the index in the block, if its appId matches
                block = key == null ? null : decrypt(request, concat(key, key));
                if (block != null && idMatches(block)) {
                    index = block[6] & 0xFF;
                    byte[][] deleted = index < users.size() ? users.get(index) : null;
                    ok = deleted != null && Arrays.equals(Arrays.copyOfRange(block, 7, 12), deleted[0]);
                }
                if (ok) {
                    users.set(index, null);
                }
                break;
            default:
                break;
        }
        byte[] reply = new byte[20];
        reply[1] = (byte) command;
        reply[6] = (byte) index;
        reply[7] = (byte) (ok ? 0xAA : 0x00);
        return reply;
    }

    private boolean idMatches(byte[] block) {
        return Arrays.equals(Arrays.copyOf(block, 6), id);
    }

    private static byte[] decrypt(byte[] request, byte[] blockKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(blockKey, "AES"));
            return cipher.doFinal(request, 2, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}

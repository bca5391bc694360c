package com.rw.garagelink.core.bluetooth;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    /**
     * Encrypts the 16-byte block in with the 16-byte key (AES-128, ECB, no padding) into out.
     */
    public static void AES128_ECB_encrypt(byte[] in, byte[] key, byte[] out) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            cipher.doFinal(in, 0, 16, out, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

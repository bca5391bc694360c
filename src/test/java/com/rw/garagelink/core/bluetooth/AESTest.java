/*
 * Checks AES128_ECB_encrypt against the well-known FIPS-197 AES-128 example, passing plaintext
 * first, then key, then the 16-byte output buffer.
 */
package com.rw.garagelink.core.bluetooth;

import static org.junit.Assert.assertArrayEquals;

import com.rw.garagelink.utils.StringUtils;

import org.junit.Test;

public class AESTest {
    @Test
    public void encryptsTheFips197Example() {
        byte[] out = new byte[16];
        AES.AES128_ECB_encrypt(StringUtils.hexStringToBytes("00112233445566778899aabbccddeeff"),
                StringUtils.hexStringToBytes("000102030405060708090a0b0c0d0e0f"), out);
        assertArrayEquals(StringUtils.hexStringToBytes("69c4e0d86a7b0430d8cdb78070b4c55a"), out);
    }
}

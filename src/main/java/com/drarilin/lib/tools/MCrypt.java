/*
 * Encrypts and decrypts strings with AES-CBC using fixed key and IV constants, and converts
 * between bytes and lowercase hex. encrypt returns raw bytes, which callers turn into hex with
 * bytesToHex. decrypt takes that hex back, so the two meet only through the hex form.
 */
package com.drarilin.lib.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV shared with the operator's server; the cipher text
 * travels as lowercase hex.
 */
public class MCrypt {
    private static final String KEY = "fT3kW9qLz7Rm2XvB";
    private static final String IV = "p4Hs8NcY1uJd6GeA";
    private static final String MODE = "AES/CBC/PKCS5Padding";

    /**
     * Creates a new Cipher on every call, because a Cipher carries state between init and doFinal.
     * The key and IV are the UTF-8 bytes of the constants. The IV must be 16 bytes, the AES block
     * size, or init throws.
     */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public byte[] encrypt(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
    }

    /** code is the hex cipher text; returns the plain bytes. */
    public byte[] decrypt(String code) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(hexToBytes(code.trim()));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte gives its high nibble, then its low nibble. The 0xf masks drop sign
            // extension, so byte -1 becomes "ff" and byte 10 becomes "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static byte[] hexToBytes(String str) {
        // Reads two characters per byte. An odd trailing character is dropped by the integer
        // division, and a pair that is not hex throws NumberFormatException.
        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}

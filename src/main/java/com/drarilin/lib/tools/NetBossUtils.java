/*
 * Turns hex play info back into text by XORing its bytes with the token's UTF-8 bytes.
 */
package com.drarilin.lib.tools;

/**
 * Play info from /play arrives as hex of the stream id XORed byte by byte with the login token
 * (token bytes repeated over the length).
 */
public class NetBossUtils {

    /** Returns the plain play info, or null when it cannot be decoded. */
    public static String decrypt(String playinfo, String token) {
        try {
            byte[] data = MCrypt.hexToBytes(playinfo.trim());
            byte[] key = token.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) {
                // The index wraps with i % key.length, so a 3-byte token covers data bytes
                // 0,1,2,0,1,2 and so on. An empty token makes the modulo throw
                // ArithmeticException, which the catch turns into null.
                data[i] ^= key[i % key.length];
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            Log.e("NetBossUtils.decrypt", e);
            return null;
        }
    }
}

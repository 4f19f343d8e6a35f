/*
 * Computes MD5 digests of strings and files and returns them as lowercase hex through
 * MCrypt.bytesToHex.
 */
package com.drarilin.lib.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class MD5 {

    /** MD5 of the UTF-8 bytes of str; used for the request keys. */
    public String getEncryptStr(String str) {
        try {
            // Any exception gives an empty string instead of propagating, so callers must treat ""
            // as failure.
            return MCrypt.bytesToHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public String getMD5(String str) {
        return getEncryptStr(str);
    }

    /** MD5 of a file's content, or null when it cannot be read. */
    public static String calculateMD5(File file) {
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time and feeds the digest only the bytes actually read. The loop
            // stops when read returns -1 at end of stream.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return MCrypt.bytesToHex(digest.digest());
        } catch (Exception e) {
            Log.e("calculateMD5", e);
            return null;
        } finally {
            // Closes the stream on every path. A failure to close is ignored, so it cannot replace
            // the digest or the null that is already being returned.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }
}

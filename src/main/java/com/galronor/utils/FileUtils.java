/*
 * Turns subtitle bytes into text, and writes text back out as UTF-8. Decoding first tries strict
 * UTF-8 after dropping a byte-order mark. If that fails, the subtitle language is cut to its
 * primary code, normalised through LanguageCodeHelper.mapLanguageCode and looked up in CHARSETS to
 * pick a legacy code page.
 */
package com.galronor.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class FileUtils {
    /** Legacy code page of subtitle files per language, used when a file is not UTF-8. */
    private static final String[][] CHARSETS = {
            {"windows-1250", " cs hu pl ro sk sl hr bs sq "},
            {"windows-1251", " ru uk bg be mk sr "},
            {"windows-1253", " el "},
            {"windows-1254", " tr "},
            {"windows-1255", " he "},
            {"windows-1256", " ar fa ur "},
            {"windows-1257", " et lt lv "},
            {"windows-1258", " vi "},
            {"GBK", " zh "},
            {"Shift_JIS", " ja "},
            {"EUC-KR", " ko "}};

    /**
     * Reads the stream to its end (without closing it) as text: UTF-8 when the bytes are valid
     * UTF-8, else the usual code page of the subtitle language (windows-1252 by default).
     */
    public static String inputstreamToCharsetString(InputStream in, String language) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        byte[] bytes = out.toByteArray();
        // Skips a leading UTF-8 byte-order mark (EF BB BF) so it does not turn up as a character
        // at the start of the text.
        int skip = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF ? 3 : 0;
        try {
            // A fresh decoder reports malformed input by throwing instead of substituting, and
            // that throw is what sends non-UTF-8 files to the code-page fallback.
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes, skip, bytes.length - skip)).toString();
        } catch (CharacterCodingException e) {
            // Only the part before - or _ counts, so "pt-BR" looks up "pt", and "rus" is first
            // mapped to "ru"; with no table match windows-1252 stays.
            String code = LanguageCodeHelper.mapLanguageCode(language.split("[-_]")[0]);
            String charset = "windows-1252";
            for (String[] entry : CHARSETS)
                if (entry[1].contains(" " + code + " "))
                    charset = entry[0];
            return new String(bytes, charset);
        }
    }

    /** Writes the text to the file as UTF-8, replacing it. */
    public static void saveStringFile(String text, File file) throws IOException {
        // The stream is closed in finally, so the file is released even when encoding or writing
        // throws.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}

package com.bratavio.lib.codec.base64;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 encoding of a stream.
 */
public class Base64Encoder {

    /**
     * Reads the input to its end and writes it Base64-encoded (ASCII) to the output; with
     * lineBreaks the text is broken into lines of 76 characters.
     */
    public static void copyStream(InputStream in, OutputStream out, boolean lineBreaks) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            raw.write(buffer, 0, n);
        }
        out.write(Base64.encode(raw.toByteArray(), lineBreaks ? Base64.DEFAULT : Base64.NO_WRAP));
        out.flush();
    }
}

/*
 * Copies an input stream to an output stream until the end, then closes both, closing the output
 * even when closing the input throws.
 */
package com.bratavio.lib.storage;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class StreamUtils {

    public static final void copy(InputStream inputStream, OutputStream outputStream) {

        copyWithBuffer(inputStream, outputStream, /*256KB*/ 1024 * 256);
    }

    /**
     * SneakyThrows lets an IOException from reading, writing or closing escape without a throws
     * clause.
     */
    @SneakyThrows
    public static final void copyWithBuffer(InputStream inputStream,
                                            OutputStream outputStream, int bufferSize) {
        try {
            int available = inputStream.available();
            // use the available size when it is known and fits, else the given buffer size
            byte[] buffer = new byte[(available != 0 && available <= bufferSize) ? available : bufferSize];
            // The loop reads until -1, so a buffer sized from available only means more passes,
            // e.g. 1000 bytes per pass.
            for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            try {
                inputStream.close();
            } finally {
                outputStream.close();
            }
        }
    }
}

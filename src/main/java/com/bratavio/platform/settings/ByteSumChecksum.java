package com.bratavio.platform.settings;

/**
 * Checksum computed as the sum of the bytes.
 */
public class ByteSumChecksum {

    private long sum = 0;

    public long getChecksum() {
        return sum;
    }

    /**
     * Adds the bytes from offset up to (not including) index len.
     */
    public void update(byte[] ba, int offset, int len) {
        for (int i = offset; i < len; i++) {
            // Bytes are signed, so values above 127 lower the sum. For example, 0x01 and 0xFF sum
            // to 0.
            sum += ba[i];
        }
    }
    
    public void update(byte[] ba) {
        update(ba, 0, ba.length);
    }
}

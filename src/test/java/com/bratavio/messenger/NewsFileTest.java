package com.bratavio.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A news file the news server delivered (41-byte header, one 885-byte record) whose
 * checksum does not match its record is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFileTest {

    private static void putLittleEndian(byte[] target, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void putText(byte[] target, int offset, int length, String text) {
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(utf16, 0, target, offset, Math.min(length, utf16.length));
    }

    public static byte[] newsFile(String title, String link, String message, int year, int month, int day, boolean goodChecksum) {
        byte[] record = new byte[885];
        putLittleEndian(record, 0, 42, 4);
        putLittleEndian(record, 9, year, 2);
        putLittleEndian(record, 11, month, 2);
        putLittleEndian(record, 15, day, 2);
        putLittleEndian(record, 17, 9, 2);
        putText(record, 25, 80, title);
        putText(record, 105, 512, link);
        putText(record, 617, 260, message);
        long checksum = 0;
        for (byte b : record) {
            checksum += b & 0xFF;
        }
        byte[] header = new byte[41];
        System.arraycopy("QHMS".getBytes(StandardCharsets.US_ASCII), 0, header, 0, 4);
        byte[] copyright = "Example Vendor Company".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(copyright, 0, header, 4, copyright.length);
        putLittleEndian(header, 37, goodChecksum ? checksum : checksum + 1, 4);
        byte[] file = new byte[header.length + record.length];
        System.arraycopy(header, 0, file, 0, header.length);
        System.arraycopy(record, 0, file, header.length, record.length);
        return file;
    }

    private static File newsDirWith(byte[] content) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "news");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "msnews.nws"))) {
            out.write(content);
        }
        return dir;
    }

    @Test
    public void newsWithWrongChecksumIsRefused() throws Exception {
        File dir = newsDirWith(newsFile("Stay safe", "https://news.example/item/42", "text", 2026, 12, 18, false));
        MessengerStatus status = new MessengerStatus();

        News news = new Messenger(dir.getPath(), dir.getPath(), status).getNews(status);

        assertNull(news);
        assertEquals(MessengerStatusCode.FAIL, status.code);
    }
}

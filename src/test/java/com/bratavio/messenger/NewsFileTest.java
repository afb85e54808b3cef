package com.bratavio.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Job 33: the news item the news server delivered (41-byte header, one 885-byte record) becomes
 * the shown news when its version file is newer, and is read back with its date, link and text;
 * a file whose checksum does not match its record is refused.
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

    private static void write(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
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
    public void deliveredNewsItemIsRead() throws Exception {
        File dir = newsDirWith(newsFile("Stay safe", "https://news.example/item/42",
                "New phishing wave: check links before you tap", 2026, 12, 18, true));
        MessengerStatus status = new MessengerStatus();
        Messenger messenger = new Messenger(dir.getPath(), dir.getPath(), status);

        News news = messenger.getNews(status);

        assertNotNull(status.description, news);
        assertEquals(MessengerStatusCode.SUCCESS, status.code);
        assertEquals("New phishing wave: check links before you tap", news.getMessage());
        assertEquals("https://news.example/item/42", news.getMessageLinks()[0]);
        assertEquals(2026, news.getNewsDate().get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, news.getNewsDate().get(Calendar.MONTH));
        assertEquals(18, news.getNewsDate().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void newerDeliveredNewsReplacesTheShownNews() throws Exception {
        File dir = newsDirWith(newsFile("Old", "https://news.example/item/1", "Old news", 2026, 1, 2, true));
        write(new File(dir, "msg32old.inf"), new byte[] {1});
        write(new File(dir, "msg32.htm"), new byte[] {2});
        write(new File(dir, "avnews.nws"), newsFile("Fresh", "https://news.example/item/43",
                "Scan your SD card after installing apps", 2026, 12, 19, true));
        MessengerStatus status = new MessengerStatus();
        Messenger messenger = new Messenger(dir.getPath(), dir.getPath(), status);
        State state = new State();

        assertTrue(messenger.isNewsUpdateAvailable(state, status));
        assertEquals("avnews.nws", messenger.getFileNamesToDownload(state, status)[0]);
        assertTrue(status.description, messenger.updateNews(state, status));

        assertEquals("Scan your SD card after installing apps", messenger.getNews(status).getMessage());
        assertFalse(messenger.isNewsUpdateAvailable(new State(), status));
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

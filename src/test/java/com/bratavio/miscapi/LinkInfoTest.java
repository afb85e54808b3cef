package com.bratavio.miscapi;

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
 * Server addresses come from the link data files in the engine directory; here they point
 * at a server on this machine. links.dat holds 0x90-masked records behind an XOR checksum,
 * infomisc.dat nibble-swapped (id, label, url) records.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkInfoTest {

    private static File engineDir() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "engine");
        dir.mkdirs();
        return dir;
    }

    private static void write(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    private static void putMasked(byte[] target, int offset, String text) {
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 256; i++) {
            target[offset + i] = (byte) ((i < ascii.length ? ascii[i] : 0) ^ 0x90);
        }
    }

    public static byte[] linksFile(String description, String address, String show, boolean goodChecksum) {
        byte[] file = new byte[2312];
        for (int record = 0; record < 3; record++) {
            int base = record * 770;
            file[base] = (byte) 0x90;
            file[base + 1] = (byte) 0x90;
            putMasked(file, base + 2, record == 0 ? description : "");
            putMasked(file, base + 258, record == 0 ? address : "");
            putMasked(file, base + 514, record == 0 ? show : "");
        }
        int checksum = 0;
        for (int i = 0; i < 2310; i += 2) {
            checksum ^= (file[i] & 0xFF) | ((file[i + 1] & 0xFF) << 8);
        }
        if (!goodChecksum) {
            checksum ^= 0x0101;
        }
        file[2310] = (byte) checksum;
        file[2311] = (byte) (checksum >> 8);
        return file;
    }

    private static byte[] swapped(int length, byte[] data) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            int b = i < data.length ? data[i] & 0xFF : 0;
            out[i] = (byte) (((b << 4) | (b >> 4)) & 0xFF);
        }
        return out;
    }

    static byte[] miscRecord(int id, String label, String url) {
        byte[] idBytes = { (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24) };
        byte[] record = new byte[4 + 260 + 260];
        System.arraycopy(swapped(4, idBytes), 0, record, 0, 4);
        System.arraycopy(swapped(260, label.getBytes(StandardCharsets.US_ASCII)), 0, record, 4, 260);
        System.arraycopy(swapped(260, url.getBytes(StandardCharsets.US_ASCII)), 0, record, 264, 260);
        return record;
    }

    @Test
    public void linksFileWithWrongChecksumGivesNoAddress() throws Exception {
        File dir = engineDir();
        write(new File(dir, "links.dat"), linksFile("News", "http://127.0.0.1:8089/news/", "1", false));

        assertNull(new LinkInfo(dir.getPath()).GetMessengerUrl());
    }

    @Test
    public void miscAddressIsFoundByIdAndLabel() throws Exception {
        File dir = engineDir();
        byte[] first = miscRecord(4, "UploadContacts", "http://127.0.0.1:8089/contacts");
        byte[] second = miscRecord(2, "MobCloud", "http://127.0.0.1:8089/console/");
        byte[] file = new byte[first.length + second.length];
        System.arraycopy(first, 0, file, 0, first.length);
        System.arraycopy(second, 0, file, first.length, second.length);
        write(new File(dir, "infomisc.dat"), file);

        LinkInfo linkInfo = new LinkInfo(dir.getPath());

        assertEquals("http://127.0.0.1:8089/console/", linkInfo.GetMiscUrl(2, "MobCloud"));
        assertNull(linkInfo.GetMiscUrl(2, "UploadContacts"));
    }
}

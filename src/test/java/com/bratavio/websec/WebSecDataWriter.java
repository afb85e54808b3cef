package com.bratavio.websec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the web-security engine's data files in the plainest form WSUtil's readers accept, with
 * the project's own QHEncDec, QHCrc32 and Converter: the category map (wcmap.dat), the parental
 * control settings (pctl.dat, def_pctl.dat), the browsing-protection list (sigphsu.inx) and the
 * phishing list (apshdata.dat). The shipped assets under src/main/assets/engine were made with
 * {@code main(dir)}; tests use the same content.
 */
public class WebSecDataWriter {

    /**
     * Category id and name; the real (server) category ids equal the id. 2 and 3 are the engine's
     * malicious and phishing categories, which the parental-control list does not show.
     */
    public static final Object[][] CATEGORIES = {
            {1, "Adult content"}, {2, "Malicious sites"}, {3, "Phishing sites"}, {4, "News"},
            {5, "Shopping"}, {6, "Games"}, {7, "Gambling"}, {8, "Social networking"}};
    /** Blocked by default: adult content and gambling. */
    public static final int[] DEFAULT_BLOCKED = {1, 7};
    /** Not shown in the parental-control list. */
    public static final int[] HIDDEN = {2, 3};
    /** Malicious sites (browsing protection): threat name, URL. */
    public static final String[][] MALICIOUS = {
            {"Web.Malware.Test", "malware.test.example/"},
            {"Web.Dropper.Test", "downloads.test.example/files/evil.apk"}};
    /** Phishing sites (anti-phishing). */
    public static final String[] PHISHING = {"phishing.test.example/", "bank-login.test.example/secure/login"};

    private static final int KEY = 167;

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "src/main/assets/engine");
        write(dir);
        // the shipped configuration names the loopback category-server stand-in
        // (stubs/java/com/bratavio/urlcatserver, UrlCategoryServer.start(UrlCategoryServer.DEFAULT_PORT))
        writeWebCatConfig(dir, new String[]{"http://localhost:8737/urlcat"}, "loopback-stand-in");
    }

    public static void write(File dir) throws IOException {
        dir.mkdirs();
        writeWcmap(new File(dir, "wcmap.dat"));
        writePctl(new File(dir, "pctl.dat"));
        writePctl(new File(dir, "def_pctl.dat"));
        writeBp(new File(dir, "sigphsu.inx"));
        writeAp(new File(dir, "apshdata.dat"));
    }

    private static byte[] le(long value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    /** WSCF header: signature, copyright, then the CRC32 of the stored body XOR all ones. */
    private static void writeWithHeader(File file, byte[] body) throws IOException {
        long crc = new QHCrc32().GetBuffCrc32Ex(body, body.length, 4294967295L) ^ 0xFFFFFFFFL;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] sig = new byte[QHFileConstants.WS_SIGNATURE_LEN];
        System.arraycopy(QHFileConstants.WS_CNF_FILE_SIG.getBytes(StandardCharsets.ISO_8859_1), 0, sig, 0, sig.length);
        out.write(sig);
        byte[] copyright = new byte[QHFileConstants.WS_COPYRIGHT_LEN];
        byte[] text = QHFileConstants.WS_COPYRIGHT.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(text, 0, copyright, 0, Math.min(text.length, copyright.length));
        out.write(copyright);
        out.write(le(crc, 4));
        out.write(body);
        try (FileOutputStream file2 = new FileOutputStream(file)) {
            file2.write(out.toByteArray());
        }
    }

    private static void writeWcmap(File file) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(QHEncDec.EncryptBuffer(le(CATEGORIES.length, 2), KEY));
        for (Object[] category : CATEGORIES) {
            int id = (Integer) category[0];
            byte[] record = new byte[QHFileConstants.WEBCAT_MAPPING_INFO];
            System.arraycopy(le(id, 2), 0, record, 0, 2);
            byte[] name = ((String) category[1]).getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(name, 0, record, 2, Math.min(name.length, 200));
            byte[] description = ((String) category[1] + " sites").getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(description, 0, record, 202, Math.min(description.length, 400));
            System.arraycopy(le(1, 2), 0, record, 602, 2);
            body.write(QHEncDec.EncryptBuffer(record, KEY));
            body.write(QHEncDec.EncryptBuffer(le(id, 2), KEY));
        }
        writeWithHeader(file, body.toByteArray());
    }

    private static void writePctl(File file) throws IOException {
        int allowedCount = CATEGORIES.length - DEFAULT_BLOCKED.length - HIDDEN.length;
        ByteArrayOutputStream lists = new ByteArrayOutputStream();
        for (Object[] category : CATEGORIES) {
            int id = (Integer) category[0];
            if (!contains(DEFAULT_BLOCKED, id) && !contains(HIDDEN, id)) {
                lists.write(le(id, 2));
            }
        }
        for (int id : DEFAULT_BLOCKED) {
            lists.write(le(id, 2));
        }
        for (int id : HIDDEN) {
            lists.write(le(id, 2));
        }
        byte[] perUser = new byte[QHFileConstants.WS_PARENTAL_CONTROL_PER_USER];
        byte[] counts = new byte[6];
        System.arraycopy(le(allowedCount, 2), 0, counts, 0, 2);
        System.arraycopy(le(DEFAULT_BLOCKED.length, 2), 0, counts, 2, 2);
        System.arraycopy(le(HIDDEN.length, 2), 0, counts, 4, 2);
        System.arraycopy(QHEncDec.EncryptBuffer(counts, KEY), 0, perUser, 71, 6);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[QHFileConstants.WS_PARENTAL_CONTROL]);
        body.write(perUser);
        body.write(QHEncDec.EncryptBuffer(lists.toByteArray(), KEY));
        writeWithHeader(file, body.toByteArray());
    }

    private static boolean contains(int[] ids, int id) {
        for (int one : ids) {
            if (one == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The category-server settings (wscatcnf.dat) WebCat reads: five server path slots of 1024
     * bytes (260 used) and the 100-byte licence key, encrypted with QHEncDec.
     */
    public static void writeWebCatConfig(File dir, String[] servers, String licenseKey) throws IOException {
        byte[] body = new byte[5 * 1024 + QHFileConstants.WC_LICENSE_KEY];
        for (int i = 0; i < servers.length && i < 5; i++) {
            byte[] server = servers[i].getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(server, 0, body, i * 1024, Math.min(server.length, QHFileConstants.WC_MAX_SERVER_PATH));
        }
        byte[] key = licenseKey.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(key, 0, body, 5 * 1024, Math.min(key.length, QHFileConstants.WC_LICENSE_KEY));
        writeWithHeader(new File(dir, "wscatcnf.dat"), QHEncDec.EncryptBuffer(body, KEY));
    }

    /** Header: sum of the stored signature bytes, count; records: name +0x3C, URL +0x03. */
    private static void writeBp(File file) throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        long checksum = 0;
        for (String[] entry : MALICIOUS) {
            byte[] record = new byte[QHFileConstants.BP_LOCAL_DB_RECORD];
            byte[] name = entry[0].getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < name.length && i < QHFileConstants.MAX_VIRNAME_LEN; i++) {
                record[i] = (byte) (name[i] + 0x3C);
            }
            byte[] url = entry[1].getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < url.length && i < QHFileConstants.MAX_VIRSIG_LEN; i++) {
                record[QHFileConstants.MAX_VIRNAME_LEN + i] = (byte) (url[i] + 0x03);
            }
            for (int i = 0; i < QHFileConstants.MAX_VIRSIG_LEN; i++) {
                checksum += record[QHFileConstants.MAX_VIRNAME_LEN + i] & 0xFF;
            }
            records.write(record);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(le(checksum, 4));
            out.write(le(MALICIOUS.length, 4));
            out.write(records.toByteArray());
        }
    }

    /** Nibble-swapped header "QHAP" + count, then 528-byte records starting with the URL. */
    private static void writeAp(File file) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] header = new byte[QHFileConstants.AP_LOCAL_DB_HEADER];
        header[0] = 0x51;
        header[1] = 0x48;
        header[2] = 0x41;
        header[3] = 0x50;
        System.arraycopy(le(PHISHING.length, 4), 0, header, 4, 4);
        plain.write(header);
        for (String url : PHISHING) {
            byte[] record = new byte[QHFileConstants.AP_LOCAL_DB_RECORD];
            byte[] text = url.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, record, 0, Math.min(text.length, QHFileConstants.AP_MAX_URL_PATH));
            plain.write(record);
        }
        byte[] data = plain.toByteArray();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (((data[i] & 0x0F) << 4) | ((data[i] & 0xF0) >> 4));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}

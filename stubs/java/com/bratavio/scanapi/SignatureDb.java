package com.bratavio.scanapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in part: the signature database the stand-in engine reads from the engine directory
 * (file {@link #FILE_NAME}). Plain text, one record a line:
 * <pre>
 * # QHSIG major.minor yyyyMMddHHmmss [scansystemapps]
 * name;virusType;detectionFlags;hex:0a0b0c...     (byte pattern found anywhere in the file)
 * name;virusType;detectionFlags;md5:0123...        (MD5 of the whole file)
 * </pre>
 * The update stand-in ({@code com.bratavio.qhupdate}) installs new copies of this file.
 */
public class SignatureDb {
    public static final String FILE_NAME = "qhsig.db";

    public short major;
    public short minor;
    /** yyyyMMddHHmmss of the database. */
    public String date = "";
    public boolean scanSystemApps;
    public final List<Signature> signatures = new ArrayList<>();

    public static class Signature {
        public String name;
        public int virusType;
        public long flags;
        public byte[] pattern;
        public String md5;
    }

    /** Reads the database of the given engine directory; null when absent or malformed. */
    public static SignatureDb load(String engineDir) {
        if (engineDir == null) {
            return null;
        }
        return read(new File(engineDir, FILE_NAME));
    }

    public static SignatureDb read(File file) {
        if (!file.isFile()) {
            return null;
        }
        SignatureDb db = new SignatureDb();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String header = in.readLine();
            if (header == null || !header.startsWith("# QHSIG ")) {
                return null;
            }
            String[] parts = header.substring(8).trim().split("\\s+");
            String[] version = parts[0].split("\\.");
            db.major = Short.parseShort(version[0]);
            db.minor = version.length > 1 ? Short.parseShort(version[1]) : 0;
            db.date = parts.length > 1 ? parts[1] : "";
            db.scanSystemApps = parts.length > 2 && "scansystemapps".equals(parts[2]);
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";");
                if (f.length != 4) {
                    continue;
                }
                Signature s = new Signature();
                s.name = f[0];
                s.virusType = Integer.parseInt(f[1].trim());
                s.flags = Long.parseLong(f[2].trim());
                if (f[3].startsWith("hex:")) {
                    s.pattern = hex(f[3].substring(4));
                } else if (f[3].startsWith("md5:")) {
                    s.md5 = f[3].substring(4).toLowerCase();
                } else {
                    continue;
                }
                db.signatures.add(s);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return db;
    }

    /** The version as a comparable number, e.g. 3.12 gives 30012. */
    public int versionNumber() {
        return major * 10000 + minor;
    }

    static byte[] hex(String text) {
        text = text.trim();
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}

package com.bratavio.scanapi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the file scanner of the native engine libscanapi.so (not shipped). A file matches a
 * signature of {@link SignatureDb} when its MD5 equals the record's, or when the record's byte
 * pattern occurs in the file; with archive scanning on, the entries of a zip/apk are searched
 * uncompressed as well.
 */
public class QHFileScanner {

    private static final int MAX_ENTRY = 16 * 1024 * 1024;

    static class OpenFile {
        QHScanAPI.Engine engine;
        String path;
        SignatureDb.Signature match;
        boolean inArchive;
    }

    public boolean OpenFile(QHHandle scanHandle, String path, QHHandle fileHandle, QHResult result) {
        if (!(scanHandle.value instanceof QHScanAPI.Engine)) {
            result.iResultCode = 5;
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            result.iResultCode = 3;
            return false;
        }
        OpenFile open = new OpenFile();
        open.engine = (QHScanAPI.Engine) scanHandle.value;
        open.engine.refreshIfUpdated();
        open.path = path;
        fileHandle.value = open;
        result.iResultCode = 0;
        return true;
    }

    public boolean CloseFile(QHHandle fileHandle) {
        boolean open = fileHandle.value instanceof OpenFile;
        fileHandle.value = null;
        return open;
    }

    /**
     * True with the record filled when the open file matches a signature; false with code 0 for a
     * clean file, or another code when the file cannot be read.
     */
    public boolean ScanFile(QHHandle fileHandle, QHVirusInfo info, QHResult result) {
        if (!(fileHandle.value instanceof OpenFile)) {
            result.iResultCode = 5;
            return false;
        }
        OpenFile open = (OpenFile) fileHandle.value;
        SignatureDb.Signature match;
        try {
            boolean[] inArchive = new boolean[1];
            match = findMatch(open.engine, new File(open.path), inArchive);
            open.inArchive = inArchive[0];
        } catch (IOException e) {
            result.iResultCode = 3;
            return false;
        }
        open.match = match;
        result.iResultCode = 0;
        if (match == null) {
            return false;
        }
        info.strVirusName = match.name;
        info.iVirusType = match.virusType;
        info.lDetectionFlag = match.flags;
        info.strFilePath = open.path;
        info.iEngineId = open.engine.db.versionNumber();
        info.iFileType = open.inArchive ? 1 : 0;
        info.iVirusIndex = open.engine.db.signatures.indexOf(match);
        return true;
    }

    /**
     * Whole-file signatures leave nothing to repair: a file still matching cannot be cleaned
     * (code 2, the caller then deletes it); a file that no longer matches counts as clean.
     */
    public boolean CleanFile(QHHandle fileHandle, QHResult result) {
        if (!(fileHandle.value instanceof OpenFile)) {
            result.iResultCode = 5;
            return false;
        }
        OpenFile open = (OpenFile) fileHandle.value;
        File file = new File(open.path);
        try {
            if (file.exists() && findMatch(open.engine, file, new boolean[1]) != null) {
                result.iResultCode = 2;
                return false;
            }
        } catch (IOException e) {
            result.iResultCode = 3;
            return false;
        }
        result.iResultCode = 0;
        return true;
    }

    /** Removes the file a detection record names. */
    public boolean GenericClean(QHHandle scanHandle, QHVirusInfo info, QHResult result) {
        if (!(scanHandle.value instanceof QHScanAPI.Engine) || info.strFilePath == null) {
            result.iResultCode = 5;
            return false;
        }
        File file = new File(info.strFilePath);
        if (!file.exists() || file.delete()) {
            result.iResultCode = 0;
            return true;
        }
        result.iResultCode = 2;
        return false;
    }

    static SignatureDb.Signature findMatch(QHScanAPI.Engine engine, File file, boolean[] inArchive) throws IOException {
        String md5 = md5(file);
        for (SignatureDb.Signature s : engine.db.signatures) {
            if (s.md5 != null && s.md5.equals(md5)) {
                return s;
            }
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            SignatureDb.Signature s = findPattern(engine.db, in);
            if (s != null) {
                return s;
            }
        }
        if (engine.scanArchives && isZip(file)) {
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    SignatureDb.Signature s = findPattern(engine.db, new LimitedStream(zip, MAX_ENTRY));
                    if (s != null) {
                        inArchive[0] = true;
                        return s;
                    }
                }
            } catch (IOException e) {
                // a broken archive is judged by its raw bytes only
            }
        }
        return null;
    }

    /** Streams the data once, keeping an overlap of the longest pattern between blocks. */
    private static SignatureDb.Signature findPattern(SignatureDb db, InputStream in) throws IOException {
        int longest = 0;
        for (SignatureDb.Signature s : db.signatures) {
            if (s.pattern != null) {
                longest = Math.max(longest, s.pattern.length);
            }
        }
        if (longest == 0) {
            return null;
        }
        byte[] buf = new byte[Math.max(65536, longest * 2)];
        int kept = 0;
        int n;
        while ((n = in.read(buf, kept, buf.length - kept)) > 0) {
            int len = kept + n;
            for (SignatureDb.Signature s : db.signatures) {
                if (s.pattern != null && indexOf(buf, len, s.pattern) >= 0) {
                    return s;
                }
            }
            kept = Math.min(longest - 1, len);
            System.arraycopy(buf, len - kept, buf, 0, kept);
        }
        return null;
    }

    private static int indexOf(byte[] data, int len, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= len; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K';
        }
    }

    /** Hex MD5 of a file (also used by the update stand-in). */
    public static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder out = new StringBuilder();
            for (byte b : digest.digest()) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Reads at most a limit from a zip entry, so one huge entry cannot stall the scan. */
    private static class LimitedStream extends InputStream {
        private final InputStream in;
        private int left;

        LimitedStream(InputStream in, int limit) {
            this.in = in;
            this.left = limit;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) {
                return -1;
            }
            left--;
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int n = in.read(b, off, Math.min(len, left));
            if (n > 0) {
                left -= n;
            }
            return n;
        }
    }
}

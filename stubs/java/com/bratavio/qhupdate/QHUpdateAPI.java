package com.bratavio.qhupdate;

import com.bratavio.scanapi.QHFileScanner;
import com.bratavio.scanapi.SignatureDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the JNI class of the native update library libupdate.so (not shipped). It updates
 * the stand-in engine's signature database ({@link SignatureDb#FILE_NAME}) in three downloads that
 * the caller fetches from the update server into the download directory: the version file
 * {@code qhsig.ver} ("major.minor"), the database, and {@code qhsig.md5} (hex MD5 of the database);
 * the database is installed only when its version and checksum agree.
 */
public class QHUpdateAPI {
    static final String VERSION_FILE = "qhsig.ver";
    static final String CHECKSUM_FILE = "qhsig.md5";

    public boolean InitUpdate(QHUpdateHandle handle, String enginePath, String downloadPath, QHUpdateStatus status) {
        if (enginePath == null || downloadPath == null) {
            status.iStatusCode = 5;
            return false;
        }
        handle.enginePath = enginePath;
        handle.downloadPath = downloadPath;
        handle.stage = 0;
        status.iStatusCode = 1;
        return true;
    }

    /** The files the current stage needs from the server. */
    public String[] GetFileNameToDownload(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle.downloadPath == null) {
            status.iStatusCode = 5;
            return null;
        }
        status.iStatusCode = 1;
        switch (handle.stage) {
            case 0:
                return new String[]{VERSION_FILE};
            case 1:
            case 2:
                return new String[]{SignatureDb.FILE_NAME};
            default:
                return new String[]{CHECKSUM_FILE};
        }
    }

    /**
     * Stage 0: the announced version must be newer than the installed one (else code 2).
     * Stage 1: the downloaded database must be readable and carry the announced version.
     */
    public boolean IsUpdateAvailable(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle.downloadPath == null) {
            status.iStatusCode = 5;
            return false;
        }
        int announced = readVersion(new File(handle.downloadPath, VERSION_FILE));
        if (announced < 0) {
            status.iStatusCode = 3;
            return false;
        }
        if (handle.stage == 0) {
            SignatureDb installed = SignatureDb.load(handle.enginePath);
            if (installed != null && installed.versionNumber() >= announced) {
                status.iStatusCode = 2;
                return false;
            }
            handle.stage = 1;
            status.iStatusCode = 1;
            return true;
        }
        SignatureDb downloaded = SignatureDb.read(new File(handle.downloadPath, SignatureDb.FILE_NAME));
        if (downloaded == null || downloaded.versionNumber() != announced) {
            status.iStatusCode = 3;
            return false;
        }
        handle.stage = 2;
        status.iStatusCode = 1;
        return true;
    }

    /** The engine directory must exist (or be creatable) and be writable. */
    public boolean IsUpdateApplicable(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle.stage < 2) {
            status.iStatusCode = 3;
            return false;
        }
        File engine = new File(handle.enginePath);
        if (!(engine.isDirectory() || engine.mkdirs()) || !engine.canWrite()) {
            status.iStatusCode = 4;
            return false;
        }
        handle.stage = 3;
        status.iStatusCode = 1;
        return true;
    }

    /** Installs the downloaded database when its MD5 matches the downloaded checksum. */
    public boolean ApplyUpdate(QHUpdateHandle handle, QHUpdateStatus status) {
        if (handle.stage < 3) {
            status.iStatusCode = 3;
            return false;
        }
        File db = new File(handle.downloadPath, SignatureDb.FILE_NAME);
        try {
            String expected = readLine(new File(handle.downloadPath, CHECKSUM_FILE));
            if (expected == null || !expected.trim().equalsIgnoreCase(QHFileScanner.md5(db))) {
                status.iStatusCode = 3;
                return false;
            }
            File tmp = new File(handle.enginePath, SignatureDb.FILE_NAME + ".new");
            try (InputStream in = new FileInputStream(db); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(new File(handle.enginePath, SignatureDb.FILE_NAME))) {
                tmp.delete();
                status.iStatusCode = 4;
                return false;
            }
        } catch (IOException e) {
            status.iStatusCode = 3;
            return false;
        }
        status.iStatusCode = 1;
        return true;
    }

    public boolean DeInit(QHUpdateHandle handle) {
        boolean open = handle.downloadPath != null;
        handle.downloadPath = null;
        handle.enginePath = null;
        handle.stage = 0;
        return open;
    }

    private static int readVersion(File file) {
        try {
            String line = readLine(file);
            if (line == null) {
                return -1;
            }
            String[] v = line.trim().split("\\.");
            return Integer.parseInt(v[0]) * 10000 + (v.length > 1 ? Integer.parseInt(v[1]) : 0);
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private static String readLine(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }
}

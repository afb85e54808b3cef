package com.bratavio.scanapi;

import java.io.File;

/**
 * Stand-in for the JNI entry class of the native scan engine libscanapi.so (not shipped). It loads
 * the plain signature database {@link SignatureDb} from the engine directory; scanning itself is in
 * {@link QHFileScanner}.
 */
public class QHScanAPI {

    /** Opens the engine: fails with code 1 when the engine directory holds no valid database. */
    public boolean InitScan(String enginePath, String tempPath, QHOptions options, QHHandle handle, QHResult result) {
        SignatureDb db = SignatureDb.load(enginePath);
        if (db == null) {
            result.iResultCode = 1;
            return false;
        }
        Engine engine = new Engine();
        engine.db = db;
        engine.enginePath = enginePath;
        engine.tempPath = tempPath;
        engine.scanArchives = options == null || options.bScanArchiveFiles;
        engine.dbStamp = Engine.stamp(enginePath);
        handle.value = engine;
        result.iResultCode = 0;
        return true;
    }

    public boolean DeinitScan(QHHandle handle) {
        boolean open = handle.value instanceof Engine;
        handle.value = null;
        return open;
    }

    /** Version and date of the signature database in the engine directory. */
    public boolean GetVersionInfo(String enginePath, QHVersion version, QHDateTime date) {
        SignatureDb db = SignatureDb.load(enginePath);
        if (db == null) {
            return false;
        }
        version.shMajorVersion = db.major;
        version.shMinorVersion = db.minor;
        String d = (db.date + "00000000000000").substring(0, 14);
        try {
            date.shYear = Short.parseShort(d.substring(0, 4));
            date.shMonth = Short.parseShort(d.substring(4, 6));
            date.shDay = Short.parseShort(d.substring(6, 8));
            date.shHour = Short.parseShort(d.substring(8, 10));
            date.shMinute = Short.parseShort(d.substring(10, 12));
            date.shSecond = Short.parseShort(d.substring(12, 14));
            date.shMilliseconds = 0;
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Decision 1 asks whether system apps are to be scanned: code 12 when the database says so,
     * 0 otherwise.
     */
    public boolean GetScanDecision(QHHandle handle, int decision, QHResult result) {
        if (!(handle.value instanceof Engine)) {
            result.iResultCode = 5;
            return false;
        }
        result.iResultCode = (decision == 1 && ((Engine) handle.value).db.scanSystemApps) ? 12 : 0;
        return true;
    }

    /** The state behind an engine handle. */
    static class Engine {
        SignatureDb db;
        String enginePath;
        String tempPath;
        boolean scanArchives;
        long dbStamp;

        /**
         * Like the native engine, which reads the database files the update library replaces, an
         * open engine picks up a new database on its next file.
         */
        synchronized void refreshIfUpdated() {
            long now = stamp(enginePath);
            if (now != dbStamp) {
                SignatureDb fresh = SignatureDb.load(enginePath);
                if (fresh != null) {
                    db = fresh;
                    dbStamp = now;
                }
            }
        }

        static long stamp(String enginePath) {
            File file = new File(enginePath, SignatureDb.FILE_NAME);
            return file.lastModified() * 31 + file.length();
        }

        File tempDir() {
            return new File(tempPath == null ? System.getProperty("java.io.tmpdir") : tempPath);
        }
    }
}

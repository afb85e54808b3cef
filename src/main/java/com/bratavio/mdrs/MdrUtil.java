package com.bratavio.mdrs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The malware detection record store: records are appended as JSON lines to {@value #FILE_NAME}
 * in the engine directory, each with the device details given to getInstance, until the uploader
 * (sdk.upload.MalwareReporter) sends and clears them.
 */
public class MdrUtil {
    public static final String FILE_NAME = "mdr.dat";

    private static MdrUtil instance;

    private final File file;
    private final String engineVersion;
    private final String osVersion;
    private final String deviceMake;
    private final String deviceModel;
    private final boolean rooted;

    private MdrUtil(String engineDir, String engineVersion, String osVersion, String deviceMake, String deviceModel, boolean rooted) {
        this.file = new File(engineDir, FILE_NAME);
        this.engineVersion = engineVersion;
        this.osVersion = osVersion;
        this.deviceMake = deviceMake;
        this.deviceModel = deviceModel;
        this.rooted = rooted;
    }

    public static synchronized MdrUtil getInstance(String engineDir, String engineVersion, String osVersion,
                                                   String deviceMake, String deviceModel, boolean rooted) {
        if (instance == null || !instance.file.getParent().equals(new File(engineDir).getPath())) {
            instance = new MdrUtil(engineDir, engineVersion, osVersion, deviceMake, deviceModel, rooted);
        }
        return instance;
    }

    /** Appends the record; false when it cannot be written. */
    public synchronized boolean saveMalwareRecord(MalwareReport report) {
        if (report == null) {
            return false;
        }
        try {
            JSONObject json = report.toJson();
            json.put("productVersion", engineVersion);
            json.put("osVersion", osVersion);
            json.put("deviceMake", deviceMake);
            json.put("deviceModel", deviceModel);
            json.put("rooted", rooted);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            synchronized (MdrUtil.class) {
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write((json.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            return true;
        } catch (JSONException | IOException e) {
            return false;
        }
    }

    /** The stored records of the given engine directory, oldest first. */
    public static synchronized List<String> readRecords(String engineDir) {
        List<String> records = new ArrayList<>();
        File stored = new File(engineDir, FILE_NAME);
        if (stored.isFile()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(stored), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        records.add(line);
                    }
                }
            } catch (IOException e) {
                return records;
            }
        }
        return records;
    }

    /** Drops the records once they are uploaded. */
    public static synchronized boolean clearRecords(String engineDir) {
        File stored = new File(engineDir, FILE_NAME);
        return !stored.exists() || stored.delete();
    }
}

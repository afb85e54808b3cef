package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.platform.utils.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the media of an anti-theft response (snap, record, video) to the anti-theft backup
 * server, so that the reply can name them. The server answers each file with its id.
 */
public class BackupUploader {

    private final ATCommand command;

    public BackupUploader(ATCommand command) {
        this.command = command;
    }

    /** Uploads every media file; returns the ids, comma separated, or null when none arrived. */
    public String startEmailBaseUpload() {
        StringBuilder ids = new StringBuilder();
        for (PhotoRecord item : command.getMediaItems()) {
            if (item == null) {
                continue;
            }
            String id = upload(new File(item.directory, item.fileName));
            if (id != null) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
        }
        return ids.length() > 0 ? ids.toString() : null;
    }

    private static String upload(File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerUrls.getAtBackupUrl()).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Filename", file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                StreamUtils.copy(in, out);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                StreamUtils.copy(in, reply);
            }
            String id = reply.toString("UTF-8").trim();
            return id.isEmpty() ? null : id;
        } catch (Exception e) {
            LogHelper.logException("AT", 5, "BackupUploader: upload of " + file + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

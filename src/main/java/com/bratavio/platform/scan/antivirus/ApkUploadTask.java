package com.bratavio.platform.scan.antivirus;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file the scan engine asked for (its isUpload flag) to the app upload server: the
 * target is a file path or an installed package, whose apk is sent.
 */
class ApkUploadTask implements Runnable {
    private final String target;

    ApkUploadTask(String target) {
        this.target = target;
    }

    @Override
    public void run() {
        File file = new File(target);
        if (!file.isFile()) {
            String sourceDir = com.bratavio.lib.apps.util.AppUtils.getSourceDirectory(ApplicationManager.getAppContext(), target);
            if (sourceDir == null) {
                return;
            }
            file = new File(sourceDir);
        }
        String url = ServerUrls.getUploadAppUrl();
        if (url == null || !file.isFile()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-File-Name", file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            LogHelper.log("SCANNER", 3, "ApkUploadTask: upload result: " + connection.getResponseCode());
        } catch (IOException e) {
            LogHelper.logException("SCANNER", 5, "ApkUploadTask: upload failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package com.bratavio.sdk.broadcastmessage;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Utility class to download a file.
 */

class DownloadUtil {

    /**
     * Function to enqueue file for downloading.
     * 
     * @param context Context.
     * @param description Description.
     * @param filepath FilePath where to download the file.
     * @param allowMetered Whether to allow downloading from metered network.
     * @param strDownloadUrl for Url to download the file.
     * @return id of the enqueued download, or -1 if the URL could not be parsed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long enqueueDownload(Context context, String description,
            String strDownloadUrl, boolean allowMetered, String filepath) {
        // Create the download directory if it does not exist yet
        StorageFile file = new StorageFile(filepath);
        // A failure to create the directory is only logged; the download is still enqueued.
        if (!file.exists()) {
            try {
                file.mkdirs(context);
            } catch (IOException e) {
                LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                        "IOException :", e);
            } catch (StorageException e) {
                LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                        "QhFileException :", e);
            }
        }

        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = null;

        try {
            // Parsing through URL and URI rejects malformed strings, so the method returns -1
            // instead of building a request.
            uri = Uri.parse(new URL(strDownloadUrl).toURI().toString());
            String fileName = uri.getLastPathSegment();
        } catch (MalformedURLException e) {
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                    "DownloadUtil:: MalformedURLException Exception: ", e);
        } catch (URISyntaxException e) {
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                    "DownloadUtil:: URISyntaxException Exception: ", e);
        }

        if (uri == null)
            return -1;

        String filePathTemp = file.getAbsolutePath() + "/" + uri.getLastPathSegment();
        StorageFile fileTemp = new StorageFile(filePathTemp);
        Uri desUri = fileTemp.getUri2();

        DownloadManager.Request request = new DownloadManager.Request(uri);

        LogHelper.log("BROADCAST_MESSAGE_JAR",
                1,
                "DownloadUtil::enqueueDownload: uri.getLastPathSegment()"
                        + uri.getLastPathSegment());
        request.setTitle(uri.getLastPathSegment());

        if (description != null) {
            request.setDescription(description);
        }
        request.setDestinationUri(desUri);
        // On Jelly Bean and later, metered use is set directly. Older releases can only be limited
        // to Wi-Fi, and only when metered use is disallowed.
        if (DeviceInfo.isJellyBeanOrLater()) {
            request.setAllowedOverMetered(allowMetered);
        } else if (allowMetered == false) {
            // for network allowed type: DownloadManager.Request.NETWORK_WIFI
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // The returned id is what removeDownload needs later.
        long downloadId = downloadManager.enqueue(request);

        return downloadId;
    }

    /**
     * Function to remove file from downloading list.
     * 
     * @param context Context used to reach the download manager.
     * @param downloadId Id of the download to remove.
     */
    public static void removeDownload(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager.remove stops the download if running and deletes any partial or complete
        // file.
        downloadManager.remove(downloadId);
    }

    /**
     * Function to download an image and return it as PNG bytes. Image is resized to
     * 48dp X 48dp.
     * 
     * @param context Context of the application.
     * @param strImageUrl URL of the image.
     * @return PNG bytes of the resized image, or null on an I/O error or an undecodable image.
     */
    public static byte[] getImageFromUrl(Context context, String strImageUrl) {
        byte[] baImageArray = null;
        HttpURLConnection connection = null;
        // Only IOException is caught here; any other failure propagates to the caller.
        try {
            connection = (HttpURLConnection) new URL(strImageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // Read the downloaded image.
            try {
                baImageArray = readStream(inputStream);
            } finally {
                inputStream.close();
            }

            // Resize the image to 48dp X 48dp as a bitmap
            Bitmap bmImageIcon = BitmapFactory.decodeByteArray(baImageArray, 0,
                    baImageArray.length);
            if (bmImageIcon == null) {
                return null;
            }
            // Converts 48dp to pixels for the display density. For example, density 2.0 gives 96
            // px and 3.0 gives 144 px.
            int nImageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    context.getResources().getDisplayMetrics());
            int nImageHeight = nImageWidth;
            // The image is scaled to a square regardless of its original aspect ratio.
            bmImageIcon = Bitmap.createScaledBitmap(bmImageIcon, nImageWidth, nImageHeight, true);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect.
            bmImageIcon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            baImageArray = byteArrayOutputStream.toByteArray();

        } catch (IOException ioException) {
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                    "DownloadUtil:: getImageFromURL: Exception: ", ioException);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return baImageArray;
    }

    /**
     * Function to read the input stream and return the data as byte array.
     * 
     * @param inputStream Input stream to be read.
     * @return Byte array of the data read.
     * @throws IOException if reading the stream fails.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        // Reads to end of stream in 1 KB chunks. The stream is not closed here.
        byte[] readBuffer = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int nLength = 0;
        while ((nLength = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, nLength);
        }
        readBuffer = outputStream.toByteArray();
        return readBuffer;
    }
}

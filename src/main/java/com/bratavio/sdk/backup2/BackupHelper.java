/*
 * Sends backup requests over HTTP and prepares file data for upload. sendPost checks the
 * connection, sends the ASCII body followed by raw bytes, and turns most failures into a
 * BaseMessage carrying a result code instead of throwing. readFileChunk and readFileBytes read a
 * slice of a file into an UploadRequest, while createChunk copies bytes already in memory into
 * one. initBackup calls sendPost up to twice, with a fresh HttpClient each time, and wraps a
 * non-blank reply in an InitBackupResult.
 */
package com.bratavio.sdk.backup2;

import android.content.Context;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.network.exception.HostException;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.network.exception.TimeoutException;
import com.bratavio.lib.network.http.HttpClient;
import com.bratavio.sdk.backup.api.BaseRequest;
import com.bratavio.sdk.backup.api.InitBackupResult;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.api.InitBackupRequest;
import com.bratavio.sdk.backup.api.UploadRequest;
import com.bratavio.sdk.backup.error.BackupException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class BackupHelper {
    
    protected static BaseMessage sendPost(Context contex, HttpClient httpClient,
            BaseRequest request, int connType)
            throws BackupException {
        // A null client is the only case that throws out of this method; every later failure is
        // caught below and returned as a coded message.
        if (httpClient == null) {
            LogHelper.log("BACKUP", 1, "Post() : Communication not happen");
            throw new BackupException("Need Login");
        }

        BaseMessage executor = new BaseMessage();

        try {
            // Check if Network is Ready or not
            int connStatus = NetworkUtils.getConnectionStatusForType(contex, connType);
            // Status 0 means the connection is ready. Any other status becomes a ServiceException,
            // which the first catch turns into result code 101 with the text from
            // getNetworkErrorMessage.
            if (connStatus == 0) {
                Map<String, String> headers = new TreeMap<String, String>();
                headers.put("Content-Type", request.contentType);
                // The Json-Length header sends request.bodyLength as the request holds it; nothing
                // here checks it against the actual body length.
                headers.put("Json-Length", String.valueOf(request.bodyLength));

                Object obj = null;
                byte[] concatArr;
                if (Build.VERSION.SDK_INT >= 19) {
                    obj = request.body.getBytes(StandardCharsets.US_ASCII);
                } else {
                    obj = request.body.getBytes("US-ASCII");
                }
                // The posted bytes are the ASCII body followed by rawBody. For example, a 10-byte
                // body and a 4-byte rawBody give a 14-byte array, with rawBody starting at index
                // 10.
                concatArr = new byte[((byte[]) obj).length + request.rawBody.length];
                System.arraycopy(obj, 0, concatArr, 0, ((byte[]) obj).length);

                if (request.rawBody != null && request.rawBody.length > 0) {
                    System.arraycopy(request.rawBody, 0, concatArr, ((byte[]) obj).length, request.rawBody.length);
                }

                String resp = httpClient.post(request.operation, headers, concatArr);
                // A null or whitespace-only reply sets retryCount to 0 and stores no payload. Any
                // other reply sets retryCount to 1 and keeps the reply, and initBackup checks for
                // that value.
                if (resp == null || "".equals(resp.trim())) {
                    executor.retryCount = 0;
                } else {
                    executor.retryCount = 1;
                    executor.payload = resp;
                }
            } else {
                LogHelper.log("BACKUP", 1, "Post() : Network not available : " + connType);
                throw new ServiceException(getNetworkErrorMessage(connStatus));
            }
        } catch (ServiceException e) {
            LogHelper.logException("BACKUP", 5, "Post() : QhNetworkUnavailableException", e);
            executor.retryCount = 0;
            executor.resultCode = 101;
            executor.errorMessage = e.getMessage();
        } catch (HostException e) {
            LogHelper.logException("BACKUP", 5, "Post() : QhServerUnavailableException", e);
            executor.retryCount = 0;
            executor.resultCode = 100;
            executor.errorMessage = e.getMessage();
        } catch (TimeoutException e) {
            LogHelper.logException("BACKUP", 5, "Post() : QhServerCommunicationException", e);
            executor.retryCount = 0;
            executor.resultCode = 105;
            executor.errorMessage = e.getMessage();
        } catch (NetworkException e) {
            LogHelper.logException("BACKUP", 5, "Post() : QhCommunicationException", e);
            executor.retryCount = 0;
            executor.resultCode = 100;
            executor.errorMessage = e.getMessage();
        } catch (Exception e) {
            LogHelper.logException("BACKUP", 5, "Post() : Exception", e);
            executor.retryCount = 0;
            executor.resultCode = 102;
            executor.errorMessage = "An error occurred while communicating with the server. Please try again later.";
            LogHelper.logException("BACKUP", 5, " ", e);
        }

        return executor;
    }

    /**
     * Statuses 3 and 4 share the same text. Any status other than 1 to 4 falls back to the status
     * 1 message.
     */
    private static String getNetworkErrorMessage(int errNo) {
        String msg;
        switch (errNo) {
            case 1:
                msg = "Unable to connect to Internet. Please check your Internet settings.";
                break;

            case 2:
                msg = "Unable to connect to Internet. Please check your Wi-Fi settings.";
                break;
            case 3:
                msg = "Unable to Connect to Internet. Please check your Internet connection and try again.";
                break;

            case 4:
                msg = "Unable to Connect to Internet. Please check your Internet connection and try again.";
                break;

            default:
                msg = "Unable to connect to Internet. Please check your Internet settings.";
        }

        return msg;
    }

    /**
     * offset and streamLength are used as ints when reading, so a chunk's position and size must
     * fit in an int. A failed read is logged and rethrown, so no chunk is sent for it.
     */
    protected static UploadRequest readFileChunk(int chunkNumber, int totalChunks, int chunkSize, File mFile, int offset,
            long streamLength, String json) throws IOException {
        UploadRequest request = new UploadRequest(json, chunkNumber, totalChunks, chunkSize);

        byte[] chunkData;
        try {
            chunkData = readFileBytes(mFile, offset, (int) streamLength);
        } catch (IOException e) {
            LogHelper.logException("BACKUP", 5, e.getMessage(), e);
            throw e;
        } catch (Exception e3) {
            LogHelper.logException("BACKUP", 5, e3.getMessage(), e3);
            throw e3;
        }

        request.rawBody = chunkData;

        return request;
    }

    /**
     * Opens the file read-only and reads from the given byte position. The finally block closes it
     * whether the read succeeds or throws.
     */
    private static byte[] readFileBytes(File _file, int position, int size) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(_file, "r");
        try {
        raf.seek(position);
        byte[] b = new byte[size];
        // One read call can return fewer bytes than requested. When that happens, the array is
        // trimmed to the count actually read. For example, asking for 4096 bytes where only 1000
        // remain gives a 1000-byte chunk.
        int count = raf.read(b);

        if (count != size) {
            byte[] tempBuffer = new byte[count];
            System.arraycopy(b, 0, tempBuffer, 0, count);
            b = tempBuffer;
        }

        return b;
        } finally {
            raf.close();
        }
    }

    protected static UploadRequest createChunk(int chunkNumber, int totalChunks, int chunkSize, byte[] streamBytes, int offset,
            long streamLength, String encryptedJsonStr) {
        // The whole of streamBytes is copied into a new array. Later changes to the caller's array
        // therefore do not change this request's body.
        UploadRequest request = new UploadRequest(encryptedJsonStr, chunkNumber, totalChunks, chunkSize);
        request.rawBody = new byte[streamBytes.length];
        System.arraycopy(streamBytes, 0, request.rawBody, 0, streamBytes.length);

        return request;
    }
    
    public static BaseMessage initBackup(Context contex, String productKey, String deviceId, String model, int connType,  String encryptedJsonStr,
            int connTimeout, int readTimeout) {
        LogHelper.log("BACKUP", 1, "Starting backup initialization : Device Id : " + deviceId);
        try {
            BaseRequest request = new InitBackupRequest(encryptedJsonStr, deviceId, productKey, model);
            // There are two attempts, each with a new HttpClient. A successful first attempt
            // returns at once, and a failed first attempt moves on to the second. After a failed
            // second attempt, that attempt's BaseMessage is returned with its result code.
            for (int retry = 1; retry <= 2; retry++) {
                LogHelper.log("BACKUP", 1, "initBackup retry = " + retry);
                HttpClient httpClient = new HttpClient(true, connTimeout, readTimeout, 1);

                BaseMessage executor = sendPost(contex, httpClient, request, connType);

                if (executor.retryCount == 1) {
                    // A successful reply becomes an InitBackupResult built from the payload. If
                    // the payload is blank, both fields are set to 100 and the message is
                    // returned.
                    if (executor.payload != null && !"".equals(executor.payload.trim())) {
                        return new InitBackupResult(executor.payload);
                    } else {
                        executor.retryCount = 100;
                        executor.resultCode = 100;
                        return executor;
                    }
                } else if (2 == retry) {
                    return executor;
                }
            }

        } catch (Exception e) {
            // Any exception thrown out of the loop ends initialization with null instead of a
            // coded message. This includes the "Need Login" BackupException and errors from
            // HttpClient or the request constructors.
            LogHelper.logException("BACKUP", 5, "Error while initializing backup", e);
            return null;
        }

        return null;
    }

}

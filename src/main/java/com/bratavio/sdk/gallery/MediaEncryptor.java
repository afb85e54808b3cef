/*
 * Scrambles and restores media files in place by running AES over only the leading block of each
 * file, keyed by the gallery vault's storage path. encryptMedia, encryptMediaFile and decryptMedia
 * pick one of two I/O routes: a FileChannel from StorageFile when running on API 21 or later with
 * the file on external storage, otherwise a RandomAccessFile. Each route reads the header, ciphers
 * it and writes the result back at offset 0. Each route also keeps the original header bytes, so a
 * failure after reading writes them back before the exception leaves. The boolean entry points
 * turn missing files, I/O errors and crypto errors into false, while StorageException reaches the
 * caller.
 */
package com.bratavio.sdk.gallery;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CipherFactory;
import com.bratavio.lib.security.crypto.CipherStreams;
import com.bratavio.lib.security.crypto.CryptoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.util.Date;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

/**
 * Holds no state: every member is static, and each call opens and closes its own file handles.
 * Nothing here records whether a header is already ciphered, so each call transforms it again.
 */
class MediaEncryptor {
    private static final String GALLERY_VAULT = "CAT_GALLERY_VAULT";

    // Only this many leading bytes of a media file are transformed in place.
    private static final int BUF_LEN = 131072;

    /**
     * A blank path returns false before any file is touched. Otherwise the path is wrapped and
     * passed on, so a StorageException from encryptMediaFile propagates unchanged.
     */
    static boolean encryptMedia(
            Context context, String filePath) throws StorageException {
        if (VaultUtils.isBlank(filePath)) {
            LogHelper.log(GALLERY_VAULT,
                    Log.WARN, "Secure : file path for encryption is null");
            return false;
        }
        return encryptMediaFile(context, new StorageFile(filePath));
    }

    static boolean encryptMediaFile(
            Context context, StorageFile file) throws StorageException {
        try {
            // Both conditions must hold for the channel route. For example, a file on internal
            // storage takes the RandomAccessFile route even on API 21 or later.
            if (Build.VERSION.SDK_INT >= 21 && StorageUtils.isOnExternalStorage
                    (context, file.getFile())) {
                encryptWithChannel(context, file);
            } else {
                encryptWithRandomAccess(file);
            }
            // Reached only when the chosen helper returned without throwing.
            return true;
        } catch (FileNotFoundException e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : encrypt media: ", e);
        } catch (IOException e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : encrypt media: ", e);
        } catch (CryptoException e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : encrypt media: ", e);
        }
        return false;
    }

    /**
     * Replaces the header through two channels on the same file: a FileInputStream channel for
     * reading and a writable channel from StorageFile for writing.
     */
    private static void encryptWithChannel(
            Context context, StorageFile file) throws StorageException, CryptoException, IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        byte[] ret = null;
        // The check runs before the try, so the FileNotFoundException is neither wrapped nor
        // followed by a restore attempt.
        if (!file.exists()) {
            LogHelper.log(GALLERY_VAULT,
                    Log.WARN, "Secure : : encrypt media using file channel : file missing");
            throw new FileNotFoundException(
                    "Destination file does not exist");
        }
        try {
            Date dateStarted = new Date();
            LogHelper.log(GALLERY_VAULT, 1, "Secure : :encrypt media using file channel : encrypt started at " + dateStarted.toString());
            // The key is fetched inside the try. A blank storage path throws here while ret is
            // still null, so the failure surfaces as a wrapped IOException and encryptMediaFile
            // returns false.
            Cipher ci = CipherFactory.createCipherByName(getCipherKey(), Cipher.ENCRYPT_MODE, "AES", "AES/ECB/NoPadding");
            inChannel = new FileInputStream(file.getFile()).getChannel();
            outChannel = file.getChannel(context, true);
            ByteBuffer buf = ByteBuffer.allocate(BUF_LEN);
            inChannel.position(0);
            // One read fills the buffer with up to 131072 bytes. For a shorter file, the positions
            // past its end keep the zeros that ByteBuffer.allocate gives.
            inChannel.read(buf);
            // ret is the buffer's backing array holding the original header. Once it is non-null,
            // the catch block writes those bytes back.
            ret = buf.array();
            LogHelper.log(GALLERY_VAULT, 1, "Secure : :encrypt media using file channel : byteBuffer length for header is " + buf.array().length);
            byte[] retData = CipherStreams.cipherBytes(ci, buf.array());
            outChannel.position(0);
            // Writing at position 0 overwrites only the header region and leaves every byte after
            // it as it was.
            outChannel.write(ByteBuffer.wrap(retData));
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : encrypt media using file channel : ", e);
            // Once the original header has been read, put it back before failing.
            if (ret != null) {
                // The writing channel is closed and a fresh one opened for the restore.
                // Reassigning outChannel lets the finally block close the new channel.
                if (outChannel != null) {
                    outChannel.close();
                }
                outChannel = file.getChannel(context, true);
                outChannel.position(0);
                outChannel.write(ByteBuffer.wrap(ret));
                // After a restore the original exception is rethrown. Before the header was read,
                // the failure is wrapped as an IOException instead.
                throw e;
            }
            throw new IOException("Secure : encrypt media using file channel failed", e);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
        Date dateCompleted = new Date();
        LogHelper.log(GALLERY_VAULT, 1, "Secure : : encrypt media using file channel : encrypt completed at " + dateCompleted.toString());
    }

    /**
     * Same header swap as encryptWithChannel, but through one RandomAccessFile opened for read and
     * write.
     */
    private static void encryptWithRandomAccess(
            StorageFile file) throws CryptoException, IOException {

        byte[] sourceBytes;
        byte[] tempBytes = null;
        RandomAccessFile raf = null;
        if (!file.exists()) {
            LogHelper.log(GALLERY_VAULT,
                    Log.WARN, "Secure : : encrypt media using random access : file missing");
            throw new FileNotFoundException("Destination file does not exist");
        }
        try {
            Date dateStarted = new Date();
            LogHelper.log(GALLERY_VAULT, 1, "Secure : : encrypt media using random access: encrypt started at " + dateStarted.toString());
            Cipher ci = CipherFactory.createCipherByName(getCipherKey(), Cipher.ENCRYPT_MODE, "AES", "AES/ECB/NoPadding");
            sourceBytes = new byte[BUF_LEN];
            raf = new RandomAccessFile(file.getFile(), "rw");
            raf.seek(0);
            // The header is read twice from offset 0. sourceBytes goes to the cipher, while
            // tempBytes is a separate array kept for the restore in the catch block.
            raf.read(sourceBytes);
            raf.seek(0);
            tempBytes = new byte[BUF_LEN];
            raf.read(tempBytes);
            LogHelper.log(GALLERY_VAULT, 1, "Secure : :  encrypt media using random access : byteBuffer length for header is " + sourceBytes.length);
            byte[] retData = CipherStreams.cipherBytes(ci, sourceBytes);
            raf.seek(0);
            // Only the ciphered header is written, starting at offset 0.
            raf.write(retData);
        } catch (Exception e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : encrypt media using random access :", e);
            // Once the original header has been read, put it back before failing.
            if (tempBytes != null) {
                if (raf != null) {
                    raf.close();
                }
                // The file is reopened so the restore goes through a new handle, and the finally
                // block closes that handle.
                raf = new RandomAccessFile(file.getFile(), "rw");
                raf.seek(0);
                raf.write(tempBytes);
                throw e;
            }
            throw new IOException("Secure : encrypt media using random access failed", e);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
        Date dateCompleted = new Date();
        LogHelper.log(GALLERY_VAULT, 1, "Secure : : encrypt media using random access : encrypt completed at " + dateCompleted.toString());
    }

    static boolean decryptMedia(Context context, String filePath) {
        if (VaultUtils.isBlank(filePath)) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : decrypt media : filePath is null");
        } else {
            try {
                if (Build.VERSION.SDK_INT >= 21 && StorageUtils
                        .isOnExternalStorage
                                (context, new File(filePath))) {
                    decryptWithChannel(context, new StorageFile(filePath));
                } else {
                    decryptWithRandomAccess(new StorageFile(filePath));
                }
                return true;
            } catch (FileNotFoundException e) {
                LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : decrypt media : ", e);
            } catch (IOException e) {
                LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : decrypt media : ", e);
            } catch (CryptoException e) {
                LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : decrypt media : Decryption Fail", e);
            }
        }
        return false;
    }

    @SneakyThrows
    private static void decryptWithChannel(
            Context context, StorageFile file) throws CryptoException, IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        byte[] ret = null;
        if (!file.exists()) {
            LogHelper.log(GALLERY_VAULT,
                    Log.WARN, "Secure : : decrypt media using file channel : file missing");
            throw new FileNotFoundException(
                    "Destination file does not exist");
        }
        try {
            Date dateStarted = new Date();
            LogHelper.log(GALLERY_VAULT, 1, "Secure : : decrypt media using file channel : decrypt started at " + dateStarted.toString());
            Cipher ci = CipherFactory.createCipherByName(getCipherKey(), Cipher.DECRYPT_MODE, "AES", "AES/ECB/NoPadding");
            ByteBuffer buf = ByteBuffer.allocate(BUF_LEN);
            inChannel = new FileInputStream(file.getFile()).getChannel();
            outChannel = file.getChannel(context, true);
            inChannel.position(0);
            inChannel.read(buf);
            // From here on, ret holds the ciphered header as it was on disk, and that is what a
            // failure writes back.
            ret = buf.array();
            LogHelper.log(GALLERY_VAULT, 1,
                    "Secure : : decrypt media using file channel : byteBuffer length for " +
                            "header is " + buf.array().length);
            byte[] retData = CipherStreams.cipherBytesChecked(ci, buf.array());
            outChannel.position(0);
            outChannel.write(ByteBuffer.wrap(retData));
            outChannel.close();
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : decrypt media using file channel : ", e);
            // Once the original header has been read, put it back before failing.
            if (ret != null) {
                if (outChannel != null) {
                    outChannel.close();
                }
                outChannel = file.getChannel(context, true);
                outChannel.position(0);
                outChannel.write(ByteBuffer.wrap(ret));
                throw e;
            }
            throw new IOException("Secure : decrypt media using file channel failed", e);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
        Date dateCompleted = new Date();
        LogHelper.log(GALLERY_VAULT, 1,
                "Secure : : decrypt media using file channel : decrypt completed at " + dateCompleted.toString());
    }

    @SneakyThrows
    static void decryptWithRandomAccess(StorageFile file) {
        byte[] sourceBytes;
        byte[] tempBytes = null;
        RandomAccessFile raf = null;

        if (!file.exists()) {
            LogHelper.log(GALLERY_VAULT,
                    Log.WARN, "Secure : : decrypt media using random access : file missing");
            throw new FileNotFoundException("Destination file does not exist");
        }
        try {
            Date dateStarted = new Date();
            LogHelper.log(GALLERY_VAULT, 1, "Secure : : decrypt media using random access : decrypt started at " + dateStarted.toString());
            Cipher ci = CipherFactory.createCipherByName(getCipherKey(), Cipher
                    .DECRYPT_MODE, "AES", "AES/ECB/NoPadding");
            sourceBytes = new byte[BUF_LEN];
            raf = new RandomAccessFile(file.getFile(), "rw");
            raf.seek(0);
            raf.read(sourceBytes);
            raf.seek(0);
            tempBytes = new byte[BUF_LEN];
            raf.read(tempBytes);
            LogHelper.log(GALLERY_VAULT, 1,
                    "Secure : :  decrypt media using random access: byteBuffer length for header"
                            + " is " + sourceBytes.length);
            // Decryption uses the checked variant, unlike encryptWithRandomAccess. Any exception
            // from it arrives after tempBytes is set, so the header on disk is restored before
            // rethrowing.
            byte[] retData = CipherStreams.cipherBytesChecked(ci, sourceBytes);
            raf.seek(0);
            raf.write(retData);
        } catch (Exception e) {
            LogHelper.log(GALLERY_VAULT, Log.WARN, "Secure : : decrypt media using random access:", e);
            // Once the original header has been read, put it back before failing.
            if (tempBytes != null) {
                if (raf != null) {
                    raf.close();
                }
                raf = new RandomAccessFile(file.getFile(), "rw");
                raf.seek(0);
                raf.write(tempBytes);
                throw e;
            }
            throw new IOException("Secure : decrypt media using random access failed", e);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }

        Date dateCompleted = new Date();
        LogHelper.log(GALLERY_VAULT, 1, "Secure : : decrypt media using random access: " +
                "decrypt completed at " + dateCompleted.toString());
    }

    /**
     * The key string is whatever GalleryVaultController.getStoragePath returns. Encryption and
     * decryption therefore only match while that path stays the same.
     */
    @SneakyThrows
    private static String getCipherKey() {
        // A blank path throws the checked InvalidKeyException through @SneakyThrows. Each caller
        // invokes this inside its try before reading, so the exception ends up wrapped in an
        // IOException.
        if (VaultUtils.isBlank(GalleryVaultController.getStoragePath())) {
            throw new InvalidKeyException("Invalid Cipher Key");
        }
        return GalleryVaultController.getStoragePath();
    }
}

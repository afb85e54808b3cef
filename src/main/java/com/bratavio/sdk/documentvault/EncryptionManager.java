/*
 * Encrypts and decrypts vault files with an AES cipher built from the controller's raw key.
 * encryptFile opens a plain file and hands its stream to encrypt, and decryptFile streams an
 * encrypted file back out. Both directions choose the key the same way, so decryption needs the
 * raw key that was current at encryption. A failed cipher step deletes the output file it was
 * writing.
 */
package com.bratavio.sdk.documentvault;

import android.content.Context;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CipherFactory;
import com.bratavio.lib.security.crypto.CipherStreams;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.security.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

class EncryptionManager {

    /**
     * The caller keeps ownership of inputStream; this method closes only the output stream it
     * opens.
     */
    static boolean encrypt(Context context, InputStream inputStream, File encFile)
            throws IOException, StorageException {

        boolean isEncryptionComplete = true;

        OutputStream outputStream = new StorageFile(encFile).getOutputStream(context, false);

        try {
            String rawKey = DocumentVaultController.getRawKey();
            // When the raw key is blank this falls back to the fixed key string, and decryptFile
            // makes the same choice, so files round-trip either way.
            Cipher cipher = CipherFactory.createCipherByName(StringUtils.isBlank(rawKey) ? "DEFAULT_KEY_HERE" : rawKey,
                    Cipher.ENCRYPT_MODE, "AES", "AES");


            CipherStreams.encryptStream(cipher, inputStream, outputStream);

        } catch (CryptoException e) {
            LogHelper.logException("DOCUMENT_VAULT_SDK", 5, "EncryptionManager: encrypt: " + "error code: " + e.getErrorCode() + ", msg: " + e.getMessage(), e);
            // Only a CryptoException clears the flag and triggers the delete below; an IOException
            // propagates once the finally block has closed the stream.
            isEncryptionComplete = false;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }

        // The partially written ciphertext at encFile is removed, and errors from the delete are
        // swallowed so that false is still returned.
        if (!isEncryptionComplete) {
            try {
                new StorageFile(encFile).delete(context);
            } catch (StorageException ex) {
                //ignore
            } catch (IOException e) {
                //ignore
            }
        }

        return isEncryptionComplete;

    }

    static boolean encryptFile(Context context, File normalFile, File encFile)
            throws IOException, StorageException {

        InputStream inputStream = new FileInputStream(normalFile.getAbsoluteFile());
        boolean isEncryptionComplete;
        try {
            isEncryptionComplete = encrypt(context, inputStream, encFile);
        } finally {
            // Closing the input is best effort, so a close error never hides the encryption result
            // or an exception thrown from encrypt.
            try {
                inputStream.close();
            } catch (IOException e) {
                //ignore
            }
        }

        return isEncryptionComplete;

    }

    static boolean decryptFile(Context context, File encFile, File decFile)
            throws IOException, StorageException {

        boolean isDecrypytionSuccess = false;


        InputStream inputStream = new FileInputStream(encFile);
        OutputStream outputStream;
        try {
            // If the output can't be opened, the input that is already open is closed before the
            // exception is rethrown.
            outputStream = new StorageFile(decFile.getAbsoluteFile()).getOutputStream(context, false);
        } catch (Exception e) {
            inputStream.close();
            throw e;
        }

        //---write
        try {
            String rawKey = DocumentVaultController.getRawKey();
            Cipher cipher = CipherFactory.createCipherByName(StringUtils.isBlank(rawKey) ? "DEFAULT_KEY_HERE" : rawKey,
                    Cipher.DECRYPT_MODE, "AES", "AES");

            CipherStreams.decryptStream(cipher, inputStream, outputStream);
            // Set only after the whole stream has been decrypted, so any CryptoException leaves it
            // false and the output gets deleted below.
            isDecrypytionSuccess = true;
        } catch (CryptoException e) {
            LogHelper.logException("DOCUMENT_VAULT_SDK", 5, "EncryptionManager: decrypt: " + "error code: " + e.getErrorCode() + ", msg: " + e.getMessage(), e);
        } finally {
            if (outputStream != null)
                outputStream.close();

            if (inputStream != null)
                inputStream.close();
        }

        if (!isDecrypytionSuccess) {
            try {
                new StorageFile(decFile).delete(context);
            } catch (StorageException ex) {
                //ignore
            } catch (IOException e) {
                //ignore
            }
        }

        return isDecrypytionSuccess;
    }
}

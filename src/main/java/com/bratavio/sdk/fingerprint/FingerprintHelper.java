package com.bratavio.sdk.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Manage fingerprint scanning using OS related class.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * One shared instance. callback and forceCall are static too, so all users share one listener
     * and one cancellation state.
     */
    private static FingerprintHelper helper;
    Context context;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private static FingerprintCallback callback;
    ImageView icon;
    TextView errorText;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    boolean showHint = true;
    /**
     * A single instance, so ShowErrorRunnable can remove a pending reset before it posts a new
     * one.
     */
    Runnable resetRunnable = new HideErrorRunnable(this);
    private static boolean forceCall = false;
    final static String LOG_LABEL_GENERAL = "GENERAL";
    /**
     * Only the manager and crypto objects are built here. context, views and listener stay unset
     * until setFingerprintData. A factory that fails leaves its field null, and initCipher then
     * returns false.
     */
    public FingerprintHelper(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        keyStore = getKeyStore();
        keyGenerator = getKeyGenerator();
        cipher = getCipher();
    }

    /**
     * Returns null for a null ctx. ctx is only used when the instance is first created; later
     * calls get the same instance. A still registered listener is told its operation was cancelled
     * (type 1, code 5, the platform's cancel code), and forceCall stays true until a call finds no
     * listener.
     */
    public static synchronized FingerprintHelper getInstance(Context ctx) {
        if (ctx == null) {
            return null;
        }

        if (helper == null) {
            helper = new FingerprintHelper(ctx);
        }
        if (callback != null){
            forceCall = true;
            final int FP_OPERATION_CANCELLED = 5;
            final int FP_CANCELLED_BY_SERVICE = 1;
            callback.onFingerprintResult(FP_CANCELLED_BY_SERVICE, FP_OPERATION_CANCELLED, "Fingerprint operation cancelled", forceCall);
        }
        else{
            forceCall = false;
        }
        return helper;
    }

    /**
     * This function sets the UI based on action type.
     *
     * @param ctx : context of the activity.
     * @param icon: fingerprint icon.
     * @param errorText:error text
     * @param callback :fingerprint callbacks
     * @param showHint:boolean to show the hint after an error message
     */
    public void setFingerprintData(Context ctx, ImageView icon, TextView errorText,
                                   FingerprintCallback callback, boolean showHint) {
        // A null ctx leaves every field unchanged, the listener included.
        if(ctx == null){
            LogHelper.log(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper :setFingerprintData: Context null:");
        }else{
            this.context = ctx;
            this.icon = icon;
            this.errorText = errorText;
            // Writes the static listener and replaces the one a previous caller set.
            this.callback = callback;
            this.showHint = showHint;
        }
    }

    /**
     * This function does the following checks:-
     * 1. Check if hardware supports fingerprint
     * 2. Check if they have fingerprints enrolled
     *
     * @param ctx: context of the activity
     * @return true if fingerprint auth is available
     */
    public static boolean isFingerprintAuthAvailable(Context ctx) {

        if(ctx == null){
            LogHelper.log(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : isFingerprintAuthAvailable Context null:");
        }else{
            // A SecurityException from the manager counts as unavailable rather than being thrown.
            try {
                FingerprintManager manager = (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);
                return (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints());
            } catch (SecurityException e) {
                LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : isFingerprintAuthAvailable SecurityException:", e);
            }
        }

        return false;
    }

    /**
     * Start fingerprint scanning for operation.Start fingerprint service scan for a particular action type using fingerprint
     */
    public boolean startFingerprintScanning() {
        // context is null until setFingerprintData succeeds, and a null context makes this false.
        boolean searchFingerPrint = FingerprintHelper.isFingerprintAuthAvailable(context);
        boolean retValue = false;

        LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : startFingerprintScanning :"+searchFingerPrint);
        if(searchFingerPrint) {

            LogHelper.log(LOG_LABEL_GENERAL, Log.WARN, "FingerprintHelper : startFingerprintScanning: forceCall :" + forceCall);
            // While forceCall is set, no new scan starts but true is returned, so the caller
            // carries on as if scanning.
            if(!forceCall) {
                retValue = initCipher();
                if(retValue) {
                    FingerprintManager.CryptoObject object = new FingerprintManager.CryptoObject(cipher);
                    cancellationSignal = new CancellationSignal();
                    try {
                        // No flags and a null handler, so results arrive on the main looper.
                        fingerprintManager.authenticate(object, cancellationSignal, 0, this, null);
                    } catch(IllegalArgumentException e){
                        LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN, "FingerprintHelper : startFingerprintScanning: IllegalArgumentException:", e);
                        retValue = false;
                    } catch(IllegalStateException e){
                        LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN, "FingerprintHelper : startFingerprintScanning: IllegalStateException:", e);
                        retValue = false;
                    } catch(SecurityException e){
                        LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN, "FingerprintHelper : startFingerprintScanning: SecurityException:", e);
                        retValue = false;
                    } catch (Exception e) {
                        LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN, "FingerprintHelper : startFingerprintScanning: Exception:", e);
                        retValue = false;
                    }
                }
            }
            else{
                retValue = true;
            }
        }

        return retValue;
    }

    //Stop fingerprint scanning for operation
    public void stopFingerprintScanning() {
        LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : stopFingerprintScanning " +cancellationSignal);
        if (cancellationSignal != null) {
            // Cleared so a second stop does not cancel again.
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        // With the listener gone, the next getInstance sends no cancellation and resets forceCall
        // to false.
        this.callback = null;
    }

    /*This method is called when fingerprint reader is timed out or not
     * responding or some other error occurred.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : onAuthenticationError " + errString);
        final int FP_ERROR = 1;
        // The UI is updated even when no listener is registered.
        showError(errString);

        if(callback != null) {
            callback.onFingerprintResult(FP_ERROR, errMsgId, errString, false);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : onAuthenticationHelp " + helpString);
        final int FP_HELP = 2;
        showError(helpString);
        if (callback != null)
        {
            callback.onFingerprintResult(FP_HELP, helpMsgId, helpString, false);
        }
    }

    //This method is called when any fingerprint is provided but fails to match with enrolled fingerprints
    @Override
    public void onAuthenticationFailed() {
        LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : onAuthenticationFailed ");
        final int FP_FAILED = 0;
        final int CODE_FAILED = -1;
        // Needs the context from setFingerprintData, because a null context throws here. Code -1
        // marks a mismatch, which has no platform error code.
        showError(context.getResources().getString(FingerprintStrings.fingerprint_not_recognized));
        if (callback != null)
        {
            callback.onFingerprintResult(FP_FAILED, CODE_FAILED,
                    context.getResources().getString(FingerprintStrings.fingerprint_not_recognized), false);
        }
    }

    /**
     * This method is called when fingerprint reader is able to read the any
     * fingerprint and match with the enrolled fingerprints
     *
     * @param result
     */
    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        // Unlike the failure paths, success leaves the icon and text as they are.
        LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : onAuthenticationSucceeded ");

        if(callback != null) {
            callback.onSuccess();
        }
    }

    //Display error and set fingerprint ready
    private void showError(CharSequence error) {
        // The icon animates at once. The text follows 400 ms later, when the 320 ms out animation
        // has finished.
        if (icon != null)
            IconAnimator.showErrorIcon(icon);
        if(errorText != null)
            errorText.postDelayed(new ShowErrorRunnable(this, error), 400);

    }

    /**
     * Initialize the {@link Cipher} instance with the created key in the
     * {@link #createKey()} method.
     *
     * @return {@code true} if initialization is successful, {@code false} if the lock screen has
     * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
     * the key was generated.
     */
    private boolean initCipher() {
        // A new key is generated under the same alias before every init.
        createKey();
        // Catching NullPointerException covers a keyStore or cipher left null by the constructor.
        // Every failure returns false, so no scan starts.
        try {
            LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : initCipher");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("mantlet2016", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : initCipher :KeyPermanentlyInvalidatedException ", e);
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | IllegalArgumentException | NullPointerException e) {
            LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : initCipher :failed ", e);
            return false;
        }
    }


    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */

    private void createKey() {
        try {
            LogHelper.log(LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : createKey");
            // Failures are only logged, and initCipher's own checks decide the result.
            keyStore.load(null);

            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("mantlet2016",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException | NullPointerException e) {
            LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : createKey :failed ", e);
        }
    }

    /**
     * Returns an instance of the Android key store.
     */

    private KeyStore getKeyStore() {
        KeyStore keyStore = null;
        try {
            // Null on failure. initCipher and createKey catch the NullPointerException that
            // follows.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException | NullPointerException e) {
            LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : Failed to get an instance of KeyStore ", e);
        }
        return keyStore;
    }

    private KeyGenerator getKeyGenerator() {
        KeyGenerator keyGenerator = null;
        try {
            // The AndroidKeyStore provider puts the key in the same store that initCipher reads by
            // alias.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException | IllegalArgumentException | NullPointerException e) {
            LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper :Failed to get an instance of KeyGenerator ", e);
        }
        return keyGenerator;
    }

    /**
     * Get an instance of Cipher
     */
    private Cipher getCipher() {
        Cipher cipher = null;
        try {
            // This must match the block mode and padding that createKey allows for the key, or
            // cipher init fails.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            LogHelper.logException(LOG_LABEL_GENERAL, Log.WARN,"FingerprintHelper : Failed to get an instance of Cipher ", e);
        }
        return cipher;
    }

    /**
     * Sets the start pose: hidden and turned -180 degrees. After 340 ms FadeInIconRunnable brings
     * it upright and opaque. icon must be non-null.
     */
    public static void animateIconIn(ImageView icon) {
        icon.setAlpha(0f);
        icon.setRotation(-180);
        icon.postDelayed(new FadeInIconRunnable(icon), 340);
    }
}

/*
 * Full-screen lock overlay, drawn in a system alert window, that takes a PIN from the in-view
 * keyboard or a fingerprint. AppLockRunnable builds it, then calls loadAppInfo and showOverlay in
 * that order. Keyboard and fingerprint results go through verifyPassword or handleFailedAttempt,
 * and a match calls unlock, which reports the package to settings.onLockPackage and fades the view
 * out through hideOverlay. Failures are counted only when the settings limit attempts, and
 * reaching the limit posts an intruder capture task on the main-thread handler.
 */
package com.bratavio.sdk.appaccess;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;
import com.bratavio.sdk.fingerprint.FingerprintCallback;
import com.bratavio.sdk.fingerprint.FingerprintHelper;

class LockScreenView extends ContextThemeWrapper implements PasswordListener,
        FingerprintCallback {
    /**
     * Main-looper handler, created at the end of setupView, that posts the intruder capture task
     * 50 ms after the limit is reached.
     */
    Handler handler;
    View lockView;
    ViewGroup overlayContainer;
    /**
     * Supplies the password, length and attempt limits and the ad and keyboard options, and
     * receives the unlocked package.
     */
    LockScreenCallback settings;
    Runnable dismissRunnable, retryRunnable;
    String packageName, appLabel;
    /**
     * Set in showOverlay, which returns at once while it is true, so the container is never added
     * twice.
     */
    boolean shown;
    /**
     * Wrong entries since the last reset; set back to 0 on unlock, in hideOverlay and when the
     * limit is reached.
     */
    private int failedAttempts = 0;
    private BaseAd nativeAd;
    private FingerprintHelper fingerprintHelper;
    /**
     * Last retryRequired value from onFingerprintResult; while it is true, hideOverlay leaves the
     * fingerprint scanner running.
     */
    private boolean fingerprintRetry = false;
    private View fingerprintView;
    private ImageView fingerprintIcon, appIcon;

    /**
     * Applies the host app's theme so the inflated views take its styling, and builds the whole
     * view tree at once, so settings must be non-null.
     */
    LockScreenView(Context context, LockScreenCallback settings) {
        super(context, getAppTheme(context));
        this.settings = settings;
        setupView(settings.isKeyboardShuffled(this));
    }

    /**
     * Falls back to android.R.style.Theme only if the package lookup throws; otherwise the
     * manifest theme id is returned as is.
     */
    private static int getAppTheme(Context context) {
        int themeId = android.R.style.Theme;
        try {
            themeId = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0)
                    .theme;
        } catch (Exception ignored) {

        }
        return themeId;
    }

    /**
     * Inflates the screen against a detached FrameLayout with attachToRoot false, so the root view
     * gets FrameLayout layout params without being attached. It then sets the keyboard's shuffle
     * and maximum length, makes this the keyboard's listener and may start a native ad.
     */
    private void setupView(boolean shuffle) {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(LayoutIds.phone_aa_password_screen,
                new FrameLayout(this), false);

        fingerprintView = rootView.findViewById(ResourceIds.view_finger_print);
        appIcon = rootView.findViewById(ResourceIds.iv_app_icon);
        ImageView header = rootView.findViewById(ResourceIds.rl_header);
        header.setImageDrawable(settings.getHeaderIcon(getApplicationContext()));

        QhKeyboard keyboardView = rootView.findViewById(ResourceIds.QhKeyBoard);
        keyboardView.setShuffleKeyboard(shuffle);
        keyboardView.setMaxInputLength(settings.getMaxPasswordLength());
        keyboardView.setListener(this);

        this.lockView = rootView;

        // An ad is requested only when ads are enabled and the ad unit id is non-blank; it fills
        // the container's width with a requested height of 80.
        if (settings.isAdsEnabled() && !SystemEventController.isBlank(
                settings.getAdUnitId(getApplicationContext()))) {
            final FrameLayout adView = rootView.findViewById(ResourceIds.flAds);

            nativeAd = new AdBuilder()
                    .setAdSizeProvider(new AdRequestOptions(ViewGroup.LayoutParams.MATCH_PARENT,
                            80))
                    .setAdType(AdType.NATIVE_EXPRESS)
                    .setContainer(adView)
                    .setAdUnitId(settings.getAdUnitId(getApplicationContext()))
                    .build();

            // build() may return null, in which case no listener is set and nothing is shown.
            if (nativeAd != null) {
                nativeAd.setListener(new ViewShowAnimationListener(this, adView));
                nativeAd.show();
            }
        }

        // Created last; handleFailedAttempt posts to it, so it must exist before any input
        // arrives.
        handler = new Handler(Looper.getMainLooper());
    }

    void showOverlay(Context context) {
        if (shown || lockView == null)
            return;

        // Because setupView inflated against a FrameLayout, vlp is a non-window LayoutParams here,
        // so its width and height are copied into the window params.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final ViewGroup.LayoutParams vlp = lockView.getLayoutParams();
        if (vlp == null) {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            if (vlp instanceof WindowManager.LayoutParams) {
                lp.copyFrom((WindowManager.LayoutParams) vlp);
            } else {
                lp.width = vlp.width;
                lp.height = vlp.height;
                lp.layoutAnimationParameters = vlp.layoutAnimationParameters;
            }
        }
        // Portrait is forced and the window is a system alert type, which needs the overlay
        // permission. FLAG_NOT_FOCUSABLE gives the window no key input, so entry relies on the
        // in-view keyboard.
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        lp.format = PixelFormat.TRANSPARENT;

        // A new container wraps lockView on every show; hideOverlay requires it to be non-null
        // before it animates out.
        overlayContainer = new FrameLayout(this);
        overlayContainer.addView(lockView);
        getWindowManager().addView(overlayContainer, lp);
        // Set only after addView succeeds; if addView throws, shown stays false and
        // AppLockRunnable logs the exception.
        shown = true;
        // Fingerprint is tried only on API 23 and above, and only when
        // isAccessibilityServiceEnabled and isFingerprintAuthAvailable both hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SystemEventController.isAccessibilityServiceEnabled(context)
                    && FingerprintHelper.isFingerprintAuthAvailable(context))
                startFingerprint(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startFingerprint(Context context) {
        LogHelper.log("APP ACCESS", 1,
                "startFingerPrint() : "
                        + System.currentTimeMillis());
        if (fingerprintHelper == null) {
            fingerprintIcon = lockView.findViewById(ResourceIds.fingerprint_icon);
            TextView statusTextView = lockView.findViewById(ResourceIds.fingerprint_status);
            fingerprintHelper = FingerprintHelper.getInstance(context);
            fingerprintHelper.setFingerprintData(this, fingerprintIcon,
                    statusTextView, this, false);
        }
        if (fingerprintHelper.startFingerprintScanning()) {
            LogHelper.log("APP ACCESS", 3,
                    "Fingerprint register successfully");
            fingerprintView.setVisibility(View.VISIBLE);
            FingerprintHelper.animateIconIn(fingerprintIcon);
        } else {
            fingerprintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With keepInstance true this only hides the fingerprint view; with false it also stops
     * scanning and drops the helper, so the next startFingerprint binds a new one.
     */
    private void stopFingerprint(boolean keepInstance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintHelper != null) {
            LogHelper.log("APP ACCESS", 3,
                    "stopping fingerprint : " + keepInstance);
            fingerprintView.setVisibility(View.INVISIBLE);
            if (!keepInstance) {
                fingerprintHelper.stopFingerprintScanning();
                fingerprintHelper = null;
            }
        }
    }

    /**
     * Does nothing unless the overlay is shown and has a container. The fade-out lasts 750 ms and
     * its listener gets hideAll, but the package, label and attempt count are cleared at once,
     * before the animation ends.
     */
    void hideOverlay(boolean hideAll) {
        if (shown && lockView != null && overlayContainer != null) {

            if (!fingerprintRetry) {
                stopFingerprint(false);
            }

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    android.R.anim.fade_out);
            animation.setAnimationListener(new OverlayAnimationListener(this, hideAll));
            animation.setDuration(750);
            lockView.startAnimation(animation);

            packageName = null;
            appLabel = null;
            failedAttempts = 0;

            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }
    }

    final WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onPasswordEntered(String password) {
        // Checks only entries at least as long as getMaxPasswordLength; with a maximum of 4, "123"
        // is ignored and "1234" is verified.
        if (!SystemEventController.isBlank(password)
                && settings.getMaxPasswordLength() <= password.length()) {
            verifyPassword(password, /*display message */ false, /*invalid password*/ false);
        }
    }

    @Override
    public void onPasswordInvalid(String password) {
        // A full-length entry that is wrong shows the message without counting an attempt. A blank
        // or shorter wrong entry shows the message and counts as a failure. A matching entry still
        // unlocks.
        if (!SystemEventController.isBlank(password)
                && settings.getMaxPasswordLength() <= password.length()) {
            verifyPassword(password, /* display message*/true, /*invalid password*/ true);
        } else {
            verifyPassword(password, /* display message*/true, /*invalid password*/ false);
        }
    }

    /**
     * A blank entry skips the comparison and counts as a failure. A match unlocks and returns
     * before any counting. A mismatch counts as a failure unless invalidPassword is set.
     */
    private void verifyPassword(String password, boolean showMsg, boolean invalidPassword) {
        if (SystemEventController.isBlank(password)) {
            if (showMsg)
                settings.showMessage(StringIds.msg_invalid_password);
        } else if (password.equals(settings.getPassword())) {
            unlock();
            return;
        } else {
            if (showMsg)
                settings.showMessage(StringIds.msg_invalid_password);
            if (invalidPassword)
                return;
        }
        handleFailedAttempt();
    }

    /**
     * Also called for fingerprint failures. With a limit of 3, the third failure resets the count
     * to 0 and posts an IntruderCaptureTask; with no limit, nothing is counted.
     */
    private void handleFailedAttempt() {
        if (settings.isAttemptLimited()) {
            failedAttempts++;
            if (settings.getMaxAttempts() <= failedAttempts) {
                failedAttempts = 0;
                LogHelper.log("APP ACCESS", 1,
                        "Password attempted 3 times so capturing intruder for " +
                                "app " + appLabel);
                try {
                    handler.postDelayed(new IntruderCaptureTask(this), 50);
                } catch (SecurityException e) {
                    LogHelper.logException("APP ACCESS", 5,
                            "Camera permission not granted", e);
                }
            }
        }
    }

    /**
     * Reports the package before hiding because hideOverlay clears packageName.
     */
    private void unlock() {
        failedAttempts = 0;
        if (packageName != null) {
            settings.onLockPackage(packageName);
        }
        hideOverlay(true);
    }

    /**
     * Stores packageName even when blank. For a default app, the label comes from
     * getDefaultAppName and packageName is replaced by getDefaultAppPackage before the icon is
     * loaded; otherwise both label and icon come from the package manager. A failed lookup is
     * logged and leaves the label and icon unchanged.
     */
    void loadAppInfo(Context context, String packageName) {
        this.packageName = packageName;
        if (SystemEventController.isBlank(packageName)) {
            LogHelper.log("APP ACCESS", 5,
                    "Load Icon & Name fail : Package empty");
        } else if (AppAccessManager.isDefaultApp(packageName)) {
            appLabel = AppAccessManager.getDefaultAppName(packageName);
            this.packageName = AppAccessManager.getDefaultAppPackage(context, packageName);
            try {
                ApplicationInfo applicationInfo = getPackageManager()
                        .getApplicationInfo(this.packageName,
                                PackageManager.GET_META_DATA);
                appIcon.setImageDrawable(applicationInfo.loadIcon(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.logException("APP ACCESS", 5,
                        "Unable to get App icon lock app : " + this.packageName, e);
            }
        } else {
            try {
                ApplicationInfo applicationInfo = getPackageManager()
                        .getApplicationInfo(this.packageName,
                                PackageManager.GET_META_DATA);
                appLabel = applicationInfo.loadLabel(getPackageManager()).toString();
                appIcon.setImageDrawable(applicationInfo.loadIcon(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.logException("APP ACCESS", 5,
                        "Unable to get App name & icon lock app : " + this.packageName, e);
            }
        }
    }

    @Override
    public void onSuccess() {
        LogHelper.log("APP ACCESS", 3,
                "onFingerprintAuthenticated()");
        unlock();
    }

    @Override
    public void onFingerprintResult(int resultType, int error, CharSequence helpString,
                                    boolean retryRequired) {
        // Stored before branching so a later hideOverlay knows whether to keep scanning.
        fingerprintRetry = retryRequired;
        // 0: authentication failed, 1: authentication error
        if (resultType == 0) {
            LogHelper.log("APP ACCESS", 1,
                    "Fingerprint Error: AUTHENTICATION_FAILED");
            handleFailedAttempt();
        } else if (1 == resultType) {
            LogHelper.log("APP ACCESS", 1,
                    "Fingerprint Error: AUTHENTICATION_ERROR : " + error);
            // On an error, retryRequired true only hides the fingerprint view; false also stops
            // scanning and releases the helper.
            stopFingerprint(retryRequired);
        }
    }

}

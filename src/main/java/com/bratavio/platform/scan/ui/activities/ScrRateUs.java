/*
 * Shows a rate-us dialog without transition animations and closes as soon as the user answers or
 * the dialog goes away. onCreate records in preferences that the dialog was shown, then builds it
 * with this activity as both button and dismiss listener, and sends a screen view. The positive
 * button tries to open the app's store page, first through the market scheme and then through the
 * web address. Each button sends an analytics event and then finishes.
 */
package com.bratavio.platform.scan.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.DismissListener;
import com.bratavio.platform.scan.NotificationIcons;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ui.ScanHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class ScrRateUs extends BaseFragmentActivity implements DismissListener, ButtonListener {

    /**
     * The market scheme is handled by a store app; webUrlPrefix is the fallback when no app
     * handles it.
     */
    private final String marketUrlPrefix = "market://details?id=";
    private final String webUrlPrefix = "https://play.google.com/store/apps/details?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the transition animation; each lifecycle method below repeats the
        // call.
        overridePendingTransition(0, 0);
        LogHelper.log("SCANNER", Log.DEBUG, "ScrRateUs : onCreate()");
        // Marked as shown as soon as the dialog is created, so the flag is true whatever the user
        // later picks.
        ScanHelper.setRateNowDialogShown(true);
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setIcon(NotificationIcons.ic_appicon);
        dialog.setTitle(ScanConstants.lbl_av_dlg_rate_us_title);
        dialog.setDescription(ScanConstants.lbl_av_dlg_rate_us_description);
        dialog.setPositiveButton(ScanConstants.btn_av_rate_now, this);
        dialog.setNegativeButton(ScanConstants.btn_av_no_thanks, this);
        // Touching outside cannot close the dialog; it goes away only through a button or another
        // dismissal.
        dialog.setCanceledOnTouchOutside(false);
        // Every dismissal reaches onDismiss2, which finishes this activity.
        dialog.setDismissListener(this);
        FragmentHelper.showDialogFragment(this, dialog, null);
        // The screen name is "Anti Virus" joined directly to the resource string, with no
        // separator.
        GoogleAnalyticsTracker.getInstance().sendScreenView(
                "Anti Virus"
                        + ResourceUtils.getString(ScanConstants.analytics_av_rate_us_dialog));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        LogHelper.log("SCANNER", Log.DEBUG, "ScrRateUs : onPositiveButtonClicked()");
        // The store is opened only when checkNetworkAndWarn returns false; the event and finish
        // happen either way.
        if (!UiUtils.checkNetworkAndWarn()) {
            rateApplication2();
        }
        GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus",
                "Functionality",
                ResourceUtils.getString(ScanConstants.analytics_av_rate_us_rate_now),
                null);
        finish();
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        // Records the decline, then closes without touching the store.
        GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus",
                "Functionality",
                ResourceUtils.getString(ScanConstants.analytics_av_rate_us_no_thanks),
                null);
        finish();
        return true;
    }

    @Override
    public void onDismiss2(DialogFragment dialog) {
        finish();
    }

    private void rateApplication2() {
        // Uses the app's own package name, so the store page shown is this app's.
        String packageName =
                ApplicationManager.getInstance().getAppContext().getPackageName();
        LogHelper.log("SCANNER", Log.DEBUG,
                "ScrRateUs : rateApplication() : Package name: " + packageName);
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrlPrefix + packageName));
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the application
            // context, not from an activity.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationManager.getInstance()
                    .getAppContext()
                    .startActivity(marketIntent);
        } catch (ActivityNotFoundException noApplicationException) {
            // Reached only when no app handles the market URI; the same package page is then
            // opened as a web URL.
            try {
                String url = webUrlPrefix + packageName;
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(url));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationManager.getInstance()
                        .getAppContext()
                        .startActivity(webIntent);
            } catch (Exception e) {
                // A failure of the web fallback is only logged at WARN, without the exception, and
                // the user sees nothing.
                LogHelper.log("SCANNER", Log.WARN,
                        "ScrRateUs : rateApplication()");
            }
        }
    }
}

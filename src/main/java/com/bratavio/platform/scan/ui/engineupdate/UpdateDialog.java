/*
 * Runs an antivirus engine update inside a dialog fragment and reports how it went. onCreate
 * registers the dialog with AntivirusSdk as an update listener, and onDestroy removes it.
 * onCreateView binds the description and progress views and starts an UpdateCheckTask. Each
 * UpdateEvent reaches onResult, which hides the progress bar, turns the result code into a title
 * and message, and sets the buttons. A network-unavailable result sets retryPending, so the
 * positive button restarts the update; the other button paths and dismissal finish the host
 * activity.
 */
package com.bratavio.platform.scan.ui.engineupdate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.common.utils.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.DismissListener;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanCallback2;
import com.bratavio.sdk.antivirus.UpdateEvent;

public class UpdateDialog extends BaseDialogFragment implements DismissListener, ButtonListener, ScanCallback2 {
    private TextView descText;
    private ProgressBar progressBar;
    /**
     * True only between a network-unavailable result (code 4) and the next positive click; it
     * decides whether the positive button retries or closes.
     */
    private boolean retryPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Registered here and removed in onDestroy, so callbacks can still arrive after
        // onDestroyView has nulled the views; onResult and showMessage check for null because of
        // this.
        AntivirusSdk.addUpdateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ScanLayouts.dlg_frg_update, container, false);
        setTitle(ScanConstants.lbl_av_update_title);
        this.descText = (TextView) view.findViewById(ViewIds.tv_title_desc);
        this.progressBar = (ProgressBar) view.findViewById(ViewIds.pbFragmentIndicator);
        // Reset whenever the view is recreated, so a stale retry state never carries over.
        this.retryPending = false;
        setDismissListener(this);
        new UpdateCheckTask(this).execute(new Void[0]);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("SCANNER", 3, "UpdateDialog : onDestroyView()");
        // Cleared so late SDK callbacks skip view updates instead of touching a destroyed layout.
        this.descText = null;
        this.progressBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AntivirusSdk.removeUpdateListener(this);
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onResult(Object result) {
        // A null event is treated as a failure (code 2) below, so event is only dereferenced on
        // paths that cannot see null.
        UpdateEvent event = (UpdateEvent) result;
        if (this.progressBar != null) {
            // 4 is View.INVISIBLE; the bar keeps its layout space.
            this.progressBar.setVisibility(4);
        }
        // OK is the default button for every outcome; the network branch replaces it with Retry
        // and adds Cancel.
        setPositiveButton(ScanConstants.btn_av_ok, this);
        int result2 = event == null ? 2 : event.getResult();
        if (result2 == 1) {
            LogHelper.log("UPDATE", 1, "UpdateDialog : onUpdateCompleted() : Update successful");
            // Reached only with a non-null event, since null maps to code 2.
            showMessage(ResourceUtils.getString(ScanConstants.phone_msg_updt_success), ResourceUtils.getFormattedString(ScanConstants.phone_msg_updt_datetime_info, new Object[]{formatDate(event.getToTimeStamp())}));
            return;
        }
        if (result2 == 3) {
            LogHelper.log("UPDATE", 1, "UpdateDialog : onUpdateCompleted() : Update up to date");
            showMessage(null, ResourceUtils.getString(ScanConstants.phone_msg_updt_uptodate_info));
            return;
        }
        String errorString = "";
        if (result2 == 2) {
            LogHelper.log("UPDATE", 1, "UpdateDialog : onUpdateCompleted() : Update failed");
            // In this case the failure message is never shown; the app's launch activity is
            // started with FLAG_ACTIVITY_CLEAR_TOP (67108864) and the current activity is
            // finished.
            if (ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()) {
                LogHelper.log("UPDATE", 1, "UpdateDialog : onUpdateCompleted(): copy pirated so launch dashboard");
                Intent launchIntentForPackage = ApplicationManager.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(ApplicationManager.getInstance().getContext().getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(67108864);
                    startActivity(launchIntentForPackage);
                    if (getActivity() != null) {
                        getActivity().finish();
                        return;
                    }
                    return;
                }
                return;
            }
            // getErrorMessage maps subresult 100 to the pirated text, 200 to the suspended text
            // and anything else to the generic engine error; a blank result falls back to the
            // failed description.
            if (event != null) {
                errorString = getErrorMessage(event);
            }
            if (StringUtils.isBlank(errorString)) {
                errorString = ResourceUtils.getString(ScanConstants.phone_msg_updt_failed_desc);
            }
            LogHelper.log("UPDATE", 1, "UpdateDialog : onUpdateCompleted() : Update failed message: " + errorString);
            showMessage(null, errorString);
            return;
        }
        if (result2 == 4) {
            LogHelper.log("UPDATE", 1, "UpdateDialog : onUpdateCompleted() : Network unavailable");
            this.retryPending = true;
            setPositiveButton(ScanConstants.lbl_av_retry, this);
            setNegativeButton(ScanConstants.btn_cancel, this);
            // Subresults 1 to 4 pick a network-specific hint, for example 3 gives the mobile-data
            // message; any other value gives the generic failed text.
            showMessage(null, ResourceUtils.getString(getNetworkDescriptionResId(event.getSubresult())));
            return;
        }
        // Code 5 gives the no-space message; any unlisted code leaves the current text in place
        // with only the OK button.
        if (result2 == 5) {
            showMessage(null, getErrorMessage(event));
        }
    }

    @Override
    public void onDismiss2(DialogFragment dlg) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment dlg) {
        LogHelper.log("UPDATE", 3, "UpdateDialog : Positive button clicked");
        // The retry path returns false, while the closing paths return true.
        if (this.retryPending) {
            // Retry: restore the in-progress state and run the update again
            this.retryPending = false;
            // 0 is View.VISIBLE; the buttons are cleared so nothing can be pressed while the new
            // update runs, and its result comes back through onResult because the listener is
            // still registered.
            this.progressBar.setVisibility(0);
            setPositiveButton((CharSequence) null, (ButtonListener) null);
            setNegativeButton(null, null);
            setTitle(ScanConstants.lbl_av_update_title);
            this.descText.setText(ScanConstants.lbl_av_update_desc);
            AntivirusSdk.startUpdate();
            return false;
        }
        if (getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dlg) {
        LogHelper.log("UPDATE", 3, "UpdateDialog : Negative button clicked");
        if (getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return true;
    }

    /**
     * A null title is passed through to setTitle; the description is dropped once the view is
     * destroyed.
     */
    public void showMessage(String title, String description) {
        LogHelper.log("UPDATE", 3, "title=" + title + " description=" + description);
        setTitle((CharSequence) title);
        if (this.descText != null) {
            this.descText.setText(description);
        }
    }

    private int getNetworkDescriptionResId(int status) {
        // Maps the network subresult of a code-4 event; for example, status 4 selects the
        // mobile-or-wifi description.
        switch (status) {
            case 1:
                return ScanConstants.phone_msg_updt_network_none_desc;
            case 2:
                return ScanConstants.phone_msg_updt_network_wifi_desc;
            case 3:
                return ScanConstants.phone_msg_updt_network_mobile_desc;
            case 4:
                return ScanConstants.phone_msg_updt_network_mobile_wifi_desc;
            default:
                return ScanConstants.phone_msg_updt_failed_desc;
        }
    }

    private String getErrorMessage(UpdateEvent result) {
        // Keyed on the event's own result code; for example, result 2 with subresult 200 returns
        // SUSPENDED_ERROR, and result 4 with subresult 7 returns UPDATE_ENGINE_ERROR.
        switch (result.getResult()) {
            case 2:
            case 4:
                if (result.getSubresult() == 100) {
                    return getPiratedError();
                }
                if (result.getSubresult() == 200) {
                    return ResourceUtils.getString(ScanConstants.SUSPENDED_ERROR);
                }
                return ResourceUtils.getString(ScanConstants.UPDATE_ENGINE_ERROR);
            case 3:
                return ResourceUtils.getString(ScanConstants.UP_TO_DATE_MESSAGE);
            case 5:
                return ResourceUtils.getString(ScanConstants.msg_updt_no_space);
            default:
                return ResourceUtils.getString(ScanConstants.UPDATE_ENGINE_ERROR);
        }
    }

    public String formatDate(long l) {
        // The timestamp is rendered with the fixed pattern dd/MM/yyyy, so no time of day appears
        // in the success message.
        return DateTimeUtils.formatDateTime(ApplicationManager.getAppContext(), l, "dd/MM/yyyy");
    }

    /**
     * Builds a failure event without contacting the engine: license code 1 gives result 2 with
     * subresult 100, code 2 gives result 2 with subresult 200, and any other code returns null.
     * These subresults are the values getErrorMessage checks.
     */
    final UpdateEvent doPiracyCheck() {
        LogHelper.log("UPDATE", 3, "doPiracyCheck()");
        int code = LicenseHelper.getLicenseCode();
        UpdateEvent updateEvent = null;
        if (1 == code) {
            LogHelper.log("UPDATE", 5, "doPiracyCheck() : License pirated");
            updateEvent = new UpdateEvent(2, 100, System.currentTimeMillis(), 0L, 0L, "", 0L);
        } else if (2 == code) {
            LogHelper.log("UPDATE", 5, "doPiracyCheck() : License suspended");
            updateEvent = new UpdateEvent(2, 200, System.currentTimeMillis(), 0L, 0L, "", 0L);
        }
        return updateEvent;
    }

    private String getPiratedError() {
        LogHelper.log("UPDATE", 3, "getPiratedError()");
        // License version 2 shows the not-purchased message; every other version shows the pirated
        // message.
        return LicenseManager2.getInstance().getVersion() == 2 ? ResourceUtils.getString(ScanConstants.lbl_app_not_purchased_status_msg) : ResourceUtils.getString(ScanConstants.lbl_app_pirated_status_msg);
    }
}

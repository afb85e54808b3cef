/*
 * Builds and shows the dialogs and the report screen used by the registration and activation flow.
 * The show* methods configure a BaseDialogFragment and display it at once through FragmentHelper
 * under the tag "dialog" or "repDialog". The create* methods only configure and return a fragment,
 * leaving display and most button wiring to the caller. Subclass dialogs receive their title and
 * description resource ids and flags through an arguments Bundle (keys "title", "desc", "react",
 * "renew", "userDetailsPresent") rather than setters. showReportFragment swaps a fragment into the
 * registration container instead of opening a dialog.
 */
package com.bratavio.platform.license.ui.activation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.registration.ActivationPreCheckActivity;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Holds only static methods and no state, so each call builds a fresh fragment and nothing carries
 * over between calls.
 */
public class RegistrationDialogs {

    /**
     * Maps a numeric dialog_type (100 through 1100 in steps of 100) to a title and description,
     * then shows the dialog under the tag "dialog". The description argument is read only for type
     * 900. For a type not in the switch, the dialog still shows with just the OK button and
     * listeners, because no title or description is set. Dismissal goes to ExitCallback and
     * cancellation to DialogCancelCallback.
     */
    public static void showErrorDialog(FragmentActivity activity, int dialog_type, int description) {
        BaseDialogFragment errorDialog = new BaseDialogFragment();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setDismissListener(new ExitCallback(activity));
        // One listener instance serves the OK button and, for type 200 only, the Cancel button, so
        // it handles both.
        SuccessDialogListener buttonListener = new SuccessDialogListener();
        errorDialog.setPositiveButton(activity.getString(StringResources.btn_ok), buttonListener);
        errorDialog.setCancelListener(new DialogCancelCallback(activity));
        LogHelper.log("REGISTRATION", 1, "showErrorDialog :: Type : " + dialog_type);
        switch (dialog_type) {
            case 100:
                LogHelper.log("REGISTRATION", 1, "showErrorDialog :: DIALOG_TYPE_SHOW_SMS_ERROR");
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_network));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_no_internet));
                break;
            case 200:
                LogHelper.log("REGISTRATION", 1, "showErrorDialog :: DIALOG_TYPE_REGISTATION_FAILED");
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_server_issue));
                // Type 200 is the only case that adds a second button, and it uses the app name as
                // the title.
                errorDialog.setNegativeButton(activity.getString(StringResources.btn_cancel), buttonListener);
                errorDialog.setTitle(activity.getString(StringResources.app_name));
                break;
            case 300:
                LogHelper.log("REGISTRATION", 1, "showErrorDialog :: DIALOG_TYPE_NETWORK_ERROR");
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_network));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_error_no_network));
                break;
            case 400:
                LogHelper.log("REGISTRATION", 1, "showErrorDialog :: DIALOG_TYPE_SERVER_ERROR");
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_server));
                errorDialog.setDescription(activity.getString(StringResources.msg_qh_server_communication_error_no_sim));
                break;
            case 500:
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_balance));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_error_no_balance));
                break;
            case 600:
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_sim));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_error_no_sim));
                break;
            case 700:
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_sms_support));
                errorDialog.setDescription(activity.getString(StringResources.msg_sms_activation_notification));
                break;
            case 800:
                LogHelper.log("REGISTRATION", 1, "showErrorDialog :: DIALOG_TYPE_SHOW_SMS_DEACTIVATION");
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_deactivation));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_deactivate_no_internet));
                break;
            case 900:
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_network));
                // -1 is the sentinel for "no custom text". For example, description = -1 gives the
                // airplane-mode message, while any other value is passed to getString as a string
                // resource id.
                if (description != -1) {
                    errorDialog.setDescription(activity.getString(description));
                    break;
                } else {
                    errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_error_airplane_mode));
                    break;
                }
            case 1000:
                LogHelper.log("REGISTRATION", 1, "showErrorDialog :: DIALOG_TYPE_SHOW_SMS_RENEWAL");
                errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_network));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_renew_no_internet));
                break;
            case 1100:
                errorDialog.setTitle(activity.getString(StringResources.title_dlg_act_success));
                errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_error_in_progress));
                break;
        }
        FragmentHelper.showDialogFragment(activity, errorDialog, "dialog");
    }

    /**
     * Returns without showing. The title is fixed, and the description follows the same -1 rule as
     * type 900 above, falling back to the no-internet text. No buttons or listeners are attached
     * here, so the caller adds them before display.
     */
    public static BaseDialogFragment createNetworkErrorDialog(FragmentActivity activity, int dialog_type, int description) {
        BaseDialogFragment errorDialog = new BaseDialogFragment();
        errorDialog.setTitle(activity.getString(StringResources.phone_title_reg_error_no_network));
        errorDialog.setCanceledOnTouchOutside(false);
        if (description != -1) {
            errorDialog.setDescription(activity.getString(description));
        } else {
            errorDialog.setDescription(activity.getString(StringResources.phone_msg_reg_no_internet));
        }
        return errorDialog;
    }

    /**
     * A description resource id takes priority over errorMessage. errorMessage is used only when
     * description is -1. The title is set from the app-name resource id rather than a resolved
     * string.
     */
    public static void showShareLogsDialog(FragmentActivity activity, int dialog_type, int description, String errorMessage, ButtonListener listener) {
        BaseDialogFragment reportDlg = new BaseDialogFragment();
        reportDlg.setTitle(StringResources.app_name);
        reportDlg.setCanceledOnTouchOutside(false);
        if (description != -1) {
            reportDlg.setDescription(description);
        } else {
            reportDlg.setDescription(errorMessage);
        }
        // Both buttons share the caller's listener, so that listener must tell positive from
        // negative itself.
        reportDlg.setPositiveButton(activity.getString(StringResources.text_share_logs), listener);
        reportDlg.setNegativeButton(activity.getString(StringResources.btn_cancel), listener);
        // A cancel, such as the back key, goes to CloseCallback rather than the button listener.
        // The dialog shares the "repDialog" tag with showErrorMessage.
        reportDlg.setCancelListener(new CloseCallback(activity));
        FragmentHelper.showDialogFragment(activity, reportDlg, "repDialog");
    }

    /**
     * Replaces whatever fragment occupies the frg_reg container with an ActivationPreCheckActivity
     * fragment in report mode. The Bundle carries report=true, the dialog type as "msgId", the
     * message as "msg", and whether to continue afterwards as "continue".
     */
    public static void showReportFragment(FragmentActivity activity, int dialog_type, String errorMessage, boolean isContinueAction) {
        // Before the swap, the pending action on the LicenseInfo2 singleton is set to that same
        // object's maxBatchSize value.
        LicenseInfo2.getInstance().setPendingAction(LicenseInfo2.getInstance().maxBatchSize);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment reportfragment = Fragment.instantiate(activity, ActivationPreCheckActivity.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("report", true);
        bundle.putInt("msgId", dialog_type);
        bundle.putString("msg", errorMessage);
        bundle.putBoolean("continue", isContinueAction);
        reportfragment.setArguments(bundle);
        transaction.replace(ViewIds.frg_reg, reportfragment);
        // commit() schedules the transaction, so the new fragment is in place only after the
        // fragment manager runs it, not when this method returns.
        transaction.commit();
    }

    /**
     * Shows errorMessage under the app-name title with a single OK button. Both dismissal
     * (ActivityFinishCallback) and cancellation (DismissFinishCallback) are routed to callbacks
     * built from the activity.
     */
    public static void showErrorMessage(FragmentActivity activity, int dialog_type, String errorMessage) {
        BaseDialogFragment errorDialog = new BaseDialogFragment();
        errorDialog.setPositiveButton(activity.getString(StringResources.btn_ok), new SuccessDialogListener());
        errorDialog.setDismissListener(new ActivityFinishCallback(activity));
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelListener(new DismissFinishCallback(activity));
        errorDialog.setTitle(activity.getString(StringResources.app_name));
        errorDialog.setDescription(errorMessage);
        FragmentHelper.showDialogFragment(activity, errorDialog, "repDialog");
    }

    /**
     * The progress dialog can be cancelled with back (setCancelable(true)) but not by touching
     * outside it. The log line reads the ids back from the Bundle to confirm what was stored.
     */
    public static BaseDialogFragment createProgressDialog(int msgTitle, int msgDesc) {
        ProgressFragment progressDlg = new ProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", msgTitle);
        bundle.putInt("desc", msgDesc);
        progressDlg.setArguments(bundle);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setCancelable(true);
        LogHelper.log("REGISTRATION", 1, "calling empty constructor for ProgressDlg title:" + bundle.getInt("title") + " desc:" + bundle.getInt("desc"));
        return progressDlg;
    }

    /**
     * Shorthand for the activation dialog with the reactivation flag off.
     */
    public static BaseDialogFragment createActivationDialog(int msgTitle, int msgDesc) {
        return createActivationDialogWithReact(msgTitle, msgDesc, false);
    }

    /**
     * The caller chooses "react", while "renew" is always false here. ActivationSuccessFragment
     * therefore receives both flags explicitly and never has to fall back on a missing key.
     */
    public static BaseDialogFragment createActivationDialogWithReact(int msgTitle, int msgDesc, boolean isReactivated) {
        ActivationSuccessFragment activationDlg = new ActivationSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", msgTitle);
        bundle.putInt("desc", msgDesc);
        bundle.putBoolean("react", isReactivated);
        bundle.putBoolean("renew", false);
        activationDlg.setArguments(bundle);
        activationDlg.setCanceledOnTouchOutside(false);
        // setCancelable(false) blocks back-key dismissal, so only the fragment's own controls can
        // close it.
        activationDlg.setCancelable(false);
        LogHelper.log("REGISTRATION", 1, "calling empty constructor for ActivationSuccesDlg title:" + bundle.getInt("title") + " desc:" + bundle.getInt("desc"));
        return activationDlg;
    }

    /**
     * Builds the same ActivationSuccessFragment in renewal mode: "renew" is true and "react" is
     * false. Between this method and createActivationDialogWithReact, the two flags are never both
     * true.
     */
    public static BaseDialogFragment createRenewalDialog(int msgTitle, int msgDesc) {
        ActivationSuccessFragment activationDlg = new ActivationSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", msgTitle);
        bundle.putInt("desc", msgDesc);
        bundle.putBoolean("renew", true);
        bundle.putBoolean("react", false);
        activationDlg.setArguments(bundle);
        activationDlg.setCanceledOnTouchOutside(false);
        activationDlg.setCancelable(false);
        LogHelper.log("REGISTRATION", 1, "calling empty constructor for ActivationSuccesDlg title:" + bundle.getInt("title") + " desc:" + bundle.getInt("desc"));
        return activationDlg;
    }

    /**
     * Builds a RestoreSuccessFragment that takes only a title and description, with no mode flags,
     * and cannot be cancelled by back or outside touch.
     */
    public static BaseDialogFragment createRestoreDialog(int msgTitle, int msgDesc) {
        RestoreSuccessFragment restoreDialog = new RestoreSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", msgTitle);
        bundle.putInt("desc", msgDesc);
        restoreDialog.setArguments(bundle);
        restoreDialog.setCanceledOnTouchOutside(false);
        restoreDialog.setCancelable(false);
        LogHelper.log("REGISTRATION", 1, "calling empty constructor for RestoreDlg title:" + bundle.getInt("title") + " desc:" + bundle.getInt("desc"));
        return restoreDialog;
    }

    /**
     * Has no title. Button labels are passed as resource ids, not resolved strings, so no Context
     * is needed here. The caller's listener handles both Try again and Cancel, and a back-key
     * cancel goes to SafeActivityCloser instead.
     */
    public static BaseDialogFragment createTryAgainDialog(String errorMessage, ButtonListener listener) {
        BaseDialogFragment tryAgainDlg = new BaseDialogFragment();
        tryAgainDlg.setDescription(errorMessage);
        tryAgainDlg.setPositiveButton(StringResources.btn_try_again, listener);
        tryAgainDlg.setNegativeButton(StringResources.btn_cancel, listener);
        tryAgainDlg.setCanceledOnTouchOutside(false);
        tryAgainDlg.setCancelListener(new SafeActivityCloser());
        return tryAgainDlg;
    }

    /**
     * Same as createTryAgainDialog except the negative button offers sharing logs instead of
     * Cancel, and a cancel goes to NullSafeCloser.
     */
    public static BaseDialogFragment createTryAgainShareDialog(String errorMessage, ButtonListener listener) {
        BaseDialogFragment tryAgainDlg = new BaseDialogFragment();
        tryAgainDlg.setDescription(errorMessage);
        tryAgainDlg.setPositiveButton(StringResources.btn_try_again, listener);
        tryAgainDlg.setNegativeButton(StringResources.text_share_logs, listener);
        tryAgainDlg.setCanceledOnTouchOutside(false);
        tryAgainDlg.setCancelListener(new NullSafeCloser());
        return tryAgainDlg;
    }

    /**
     * Needs no activity, because the description is resolved through ResourceUtils.getString while
     * the other texts are passed as resource ids. One UninstallAction handles both Cancel and
     * Uninstall, and a cancel goes to ActivityCloser.
     */
    public static BaseDialogFragment createPiracyDialog() {
        BaseDialogFragment piracyDialog = new BaseDialogFragment();
        piracyDialog.setCanceledOnTouchOutside(false);
        piracyDialog.setCancelListener(new ActivityCloser());
        UninstallAction listener = new UninstallAction();
        piracyDialog.setTitle(StringResources.phone_msg_dash_pirated_title);
        piracyDialog.setDescription(ResourceUtils.getString(StringResources.phone_msg_emulator_text));
        piracyDialog.setNegativeButton(StringResources.btn_cancel, listener);
        piracyDialog.setPositiveButton(StringResources.text_uninstall, listener);
        return piracyDialog;
    }

    /**
     * togglePremiumText is stored under the key "userDetailsPresent", which is the name
     * PremiumSuccessFragment must read. Like the other success dialogs, it cannot be dismissed by
     * back or outside touch.
     */
    public static BaseDialogFragment createPremiumPurchaseSuccessDialog(int msgTitle, int msgDesc, boolean togglePremiumText) {
        PremiumSuccessFragment premiumPurchaseDialog = new PremiumSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", msgTitle);
        bundle.putInt("desc", msgDesc);
        bundle.putBoolean("userDetailsPresent", togglePremiumText);
        premiumPurchaseDialog.setArguments(bundle);
        premiumPurchaseDialog.setCanceledOnTouchOutside(false);
        premiumPurchaseDialog.setCancelable(false);
        LogHelper.log("REGISTRATION", 1, "calling empty constructor for PremiumPurchaseSuccessDialog title:" + bundle.getInt("title") + " desc:" + bundle.getInt("desc"));
        return premiumPurchaseDialog;
    }
}

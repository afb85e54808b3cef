/*
 * Shows a description with Report and Cancel buttons. Report first checks whether the call-block
 * dialog is allowed. It then checks whether a SIM or network is available, and either shows an
 * error dialog or starts a TraiSendSmsTask bound to this dialog. The static showStatusDialog opens
 * a status dialog on the host activity and then calls dismissSafely on this one. If that fails, it
 * falls back to an error toast.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.PhoneStateMonitor;
import com.bratavio.platform.utils.UiUtils;

/**
 * Dialog showing a description with Report and Cancel buttons; Report registers with TRAI.
 */
public class TraiReportDialog extends BaseDialogFragment implements ButtonListener {

    /**
     * Shown in tvDescription by onCreateView. It stays empty when the no-argument constructor is
     * used.
     */
    private String description = "";
    /**
     * Package-private so classes in this package can read it. It is empty unless set by the
     * two-argument constructor.
     */
    String title = "";

    /**
     * Static, so every instance shares it. Only the generic-exception fallback in
     * showStatusDialog2 reads it.
     */
    static String statusText = "";

    // Lets the send task show its result.
    static void showStatusDialog(TraiReportDialog dialog, String status) {
        dialog.showStatusDialog2(status);
    }

    /**
     * Default constructor
     */
    public TraiReportDialog() {
        
    }

    /**
     * Constructor
     */
    public TraiReportDialog(String title, String desc) {
        
        // Stored in fields rather than fragment arguments, so an instance rebuilt through the
        // no-argument constructor starts with empty values.
        this.title = title;
        this.description = desc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching to the container. The returned view becomes the dialog body.
        View view = inflater.inflate(LayoutRes.dlg_desc_text, container, false);

        TextView desView = (TextView) view.findViewById(ResourceIds.tvDescription);
        desView.setText(description);

        // This dialog is the listener for both buttons, so clicks arrive at onPositiveClick and
        // onNegativeClick below.
        this.setPositiveButton(StringRes.btn_report, this);
        this.setNegativeButton(StringRes.btn_cancel, this);

        return view;
    }

    private void registerWithTrai() {
        
        // When the call-block dialog is not allowed, only the permission state is cleared and
        // nothing is sent.
        if (CallBlockManager.isCallBlockDialogAllowed() == false) {

            PermissionUtil.clearPermissionState();

        } else {

            // Either a ready SIM or a readable IMSI is enough to attempt sending. The error dialog
            // appears only when both checks fail.
            boolean networkAvailable = PhoneStateMonitor
                    .isSimReady(ApplicationManager.getAppContext());
            boolean simPresent = false;

            try {
                simPresent = TelephonyInfo.getInstance(ApplicationManager.getAppContext())
                        .hasImsi();
            } catch (SecurityException se) {

                // Permission denied: treat SIM as absent.
                LogHelper.logException("CALL_BLOCKER", 5,
                        "Error :", se);
            }

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: handleNetwork: networkAvailable=" + networkAvailable + " simPresent="
                            + simPresent);

            // if neither SIM nor network is available display error dialog.
            if (!simPresent && !networkAvailable) {

                // The error dialog is shown on the host activity, then this dialog is dismissed.
                // The cast requires the host to be a BaseActionBarActivity.
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setTitle(StringRes.lbl_dlg_title_error);
                dialog.setDescription(StringRes.msg_no_network_found);
                dialog.setPositiveButton(StringRes.btn_ok, (ButtonListener) null);

                ((BaseActionBarActivity) getActivity()).showDialogFragment(dialog, null);
                dismissSafely();

            } else {

                // run the task for send sms
                new TraiSendSmsTask(this).execute();
            }
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment button) {
        
        // Registration starts before the handler returns. It returns false, while the Cancel
        // handler returns true.
        registerWithTrai();
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment button) {
        
        return true;
    }

    private void showStatusDialog2(String status) {
        
        // The status dialog's body is the summary text passed in by the send task.
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle(StringRes.lbl_message_status);
        dialog.setDescription(status);
        dialog.setPositiveButton(StringRes.btn_ok, (ButtonListener) null);

        // If the dialog is detached, getActivity() is null and the resulting NullPointerException
        // also shows a toast of status when it is not blank. Any other exception also shows a toast
        // of statusText, not of status, and only when statusText is not blank.
        try {

            ((BaseActionBarActivity) getActivity()).showDialogFragment(dialog, null);
            // Reached only if showing the status dialog succeeded. On either exception below, this
            // dialog is left open.
            dismissSafely();

        } catch (NullPointerException np) {

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: showStatusDialog(): NullPointerException "
                            + np);

            if (!StringUtils.isBlank(status)) {

                UiUtils.showErrorToast("TRAI: " + status, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: showStatusDialog(): Exception "
                            + e);

            if (!StringUtils.isBlank(statusText)) {

                UiUtils.showErrorToast("TRAI: " + statusText, Toast.LENGTH_LONG);
            }
        }
    }
}

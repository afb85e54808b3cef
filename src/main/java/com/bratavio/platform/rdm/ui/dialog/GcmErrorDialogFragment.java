/*
 * An error dialog that shows the text passed in its arguments under "MESSAGE_TEXT". The positive
 * button replaces that text with a detailed message formatted with the current token from
 * RdmManager, then disables itself so the detail is shown only once. The negative button cancels
 * the related error notification, dismisses the dialog and finishes the host activity.
 */
package com.bratavio.platform.rdm.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.rdm.PushControlMessages;
import com.bratavio.platform.rdm.push.PushHelper;
import com.bratavio.platform.rdm.push.RdmManager;
import com.bratavio.platform.utils.ResourceUtils;

public class GcmErrorDialogFragment extends BaseDialogFragment implements ButtonListener
{
    private View rootView;
    private String messageText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            messageText = bundle.getString("MESSAGE_TEXT");
            // Touching outside is disabled only when arguments were supplied; without them
            // messageText stays null and the description is empty.
            setCanceledOnTouchOutside(false);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
            setTitle(PushControlMessages.app_name);
            setIcon(AntiTheftDrawables.ic_appicon);
            setDescription(messageText);
            setPositiveButton(PushControlMessages.phone_btn_push_more_info, this);
            setNegativeButton(PushControlMessages.phone_btn_ok, this);

        return rootView;
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }


    /**
     * The null check covers a fragment that is no longer attached, where getActivity returns null.
     */
    void dismissActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment dlg) {
        // The token is fetched at click time, so the detail shows the token current at that moment
        // rather than when the dialog opened.
        final String gcmToken = RdmManager.getInstance().getToken();
        setDescription(ResourceUtils.getFormattedString(PushControlMessages.phone_msg_push_gcm_registration_error_detailed_info, gcmToken));
        setPositiveEnabled(false);
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dlg) {
        // The notification is cancelled before dismissing, so it does not outlive the dialog that
        // reported it.
        PushHelper.cancelGcmErrorNotification();
        dismissSafely();
        dismissActivity();
        return false;
    }
}

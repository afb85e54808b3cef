/*
 * A dialog showing a code from its arguments in bold, followed by a localized explanation. While
 * visible it listens for updates: it registers with ApplicationManager as notifier 10, and on
 * event 56 it takes the new "MESSAGE_TEXT" from the Bundle and redraws the description on the UI
 * thread. Registration follows the lifecycle: it is added in onCreate only when arguments exist
 * and removed in onPause. pausedWhileRegistered lets onResume add it back. The OK button dismisses
 * the dialog and finishes the host activity.
 */
package com.bratavio.platform.rdm.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.rdm.PushControlMessages;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.lib.utils.version.StringUtils;

public class OtpDescriptionDialog extends BaseDialogFragment implements Handler2, ButtonListener
{
    private View rootView;
    /**
     * Static, so it is shared by every instance. It is true from onCreate (only with arguments)
     * until onPause, and again from onResume.
     */
    public static boolean isActive = false;
    private String messageText;
    private boolean pausedWhileRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            isActive = true;
            messageText = bundle.getString("MESSAGE_TEXT");
            // Registration happens here and again in onResume after a pause; it is removed in
            // onPause.
            ApplicationManager.getInstance().addNotifier(10, this, 0);
            setCanceledOnTouchOutside(false);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(PushControlMessages.app_name);
        setIcon(AntiTheftDrawables.ic_appicon);
        // For example, a messageText of "1234" becomes "<b>1234</b> " followed by the localized
        // description, rendered through Html.fromHtml.
        String htmlString = "<b>" + messageText + "</b> ";
        htmlString = htmlString + ResourceUtils.getString(PushControlMessages.at_dlg_otp_desc);
        setDescription(Html.fromHtml(htmlString));
        setPositiveButton(PushControlMessages.phone_btn_ok, this);

        return rootView;
    }

    @Override
    public int handle(final int eventId, final Object data) {
        // 2 is returned for unknown events, non-Bundle data or blank text; 1 only when a redraw
        // was posted.
        int result = 2;
        switch (eventId) {
            case 56: {
                if (data instanceof Bundle) {
                    // The field is overwritten even when the new value is blank, but the visible
                    // description is left unchanged in that case.
                    messageText = ((Bundle) data).getString("MESSAGE_TEXT");
                    if(!StringUtils.isBlank(messageText)){
                        String htmlString = "<b>" + messageText + "</b> ";
                        htmlString = htmlString + ResourceUtils.getString(PushControlMessages.at_dlg_otp_desc);
                        // The view update is not done inside handle but posted to the UI thread as
                        // a ShowHtmlTask bound to this dialog.
                        getActivity().runOnUiThread(new ShowHtmlTask(this, htmlString));
                        result = 1;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }
    @Override
    public void onPause()
    {
        super.onPause();
        isActive = false;
        ApplicationManager.getInstance().removeNotifier(10, this, 0);
        // The flag is true only for instances that registered in onCreate, so onResume
        // re-registers exactly those.
        pausedWhileRegistered = getArguments() != null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (pausedWhileRegistered)
        {
            // Clearing the flag keeps a second resume without a pause from adding the notifier
            // twice.
            pausedWhileRegistered = false;
            isActive = true;
            ApplicationManager.getInstance().addNotifier(10, this, 0);
        }
    }

    public void dismissActivity(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment dlg) {
        dismissSafely();
        dismissActivity();
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dlg) {
        // No negative button is set on this dialog.
        return false;
    }
}

/*
 * Handles the dismissal of the trusted-SIM rename dialog. When the dialog's static nameAccepted
 * flag is set, it renames the SIM whose identifier the dialog shows to the trimmed custom name. It
 * then sends an analytics event and reloads the fragment's list.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.support.v4.app.DialogFragment;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.ui.dialog.EditTrustedSimDialog;

/**
 * Dialog callback
 */
class IncomingSmsListener implements com.bratavio.platform.dialog.DismissListener
{
    final TrustedSimAdapter adapter;

    IncomingSmsListener(TrustedSimAdapter listener)
    {
        super();
        adapter = listener;
    }

    @Override
    public void onDismiss2(DialogFragment dialog)
    {
        // The dialog must be an EditTrustedSimDialog, or the cast throws.
        EditTrustedSimDialog editDialog = (EditTrustedSimDialog) dialog;
        // The flag belongs to the dialog class, not this dialog instance.
        if (EditTrustedSimDialog.nameAccepted)
        {
            editDialog.identifierView.getText();
            String number = editDialog.identifierView.getText().toString();
            String customName = editDialog.editText.getText().toString().trim();
            // The SIM is found by the identifier shown in the dialog.
            ATCommandInfo info = adapter.fragment.simStore.findSim(number);
            adapter.fragment.simStore.renameSim(info, customName);
            GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", adapter.fragment.getString(AntiTheftStrings.ga_at_event_trusted_sim_rename), null);

            adapter.fragment.reloadList();
        }
    }
}

/*
 * Asks the user whether to trust a newly detected SIM. On confirm it adds the SIM through
 * TrustedSimController and keeps the returned message. Unless airplane mode is on, it then saves
 * the current IMSI values as the previous SIM ids in AntitheftSettings. After that it shows the
 * message, sends an analytics event, dismisses the dialog and finishes the host activity. Cancel
 * only dismisses and finishes. Because onPause also finishes the host activity, that activity
 * lives no longer than the dialog stays in front.
 */
package com.bratavio.platform.antitheft.ui.dialog;

import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;

public class AddTrustedSimDialog extends BaseDialogFragment implements ButtonListener {

    /**
     * Layout built by the base class, kept so onCreateView can return it after the title, icon,
     * text and buttons are set.
     */
    private View view;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user has to answer with a button; a tap outside does not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        
        setTitle(AntiTheftStrings.at_dlg_trusted_sim_title);
        setIcon(AntiTheftDrawables.ic_appicon);
        setDescription(AntiTheftStrings.new_sim_detected);
        setPositiveButton(AntiTheftStrings.at_btn_trust, this);
        setNegativeButton(AntiTheftStrings.btn_cancel, this);
        return view;
    }
    
    public void onPause() {
        super.onPause();
        // Leaving the dialog in any way ends the host activity, so it is never left behind without
        // its dialog.
        finishActivity();
    }

    private void finishActivity() {
        // getActivity() is null once the fragment is detached, so the call is guarded.
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // The SIM is added before any identifier is read, so every branch below has the same
        // message to show.
        String message = new TrustedSimController(getActivity()).addSim();
        // In airplane mode no identifiers are read; only the toast, analytics event and close
        // follow.
        if (!SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext())) {
            TelephonyInfo telephonyInfo;
            final boolean sim2Present;
            try {
                telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
                // Read once here and used below to decide whether a second IMSI is saved.
                sim2Present = telephonyInfo.isDualSimStored();
            } catch (SecurityException securityException) {
                // Without phone-state permission the identifiers are not stored, but the SIM is
                // already added, so the user still gets the result and the dialog closes.
                Toast.makeText(getActivity(), message, 0).show();
                Analytics.getInstance().sendEvent("Anti-theft", "Setting Changed",
                        getString(AntiTheftStrings.ga_at_event_trusted_sim_add_from_dialog), null);
                dismissSafely();
                finishActivity();
                return false;
            }
            // Store the current SIM identifiers as the previous ones.
            final String sim1identifier = telephonyInfo.getImsi1();
            LogHelper.log("AT", 1, "Setting previous sim1identifier : " + sim1identifier);
            AntitheftSettings.getInstance().setPreviousSim1Id(sim1identifier);
            // On a single-SIM device the stored previous second-SIM id is left as it was.
            if(sim2Present){
                final String sim2identifier = telephonyInfo.getImsi2();
                LogHelper.log("AT", 1, "Setting previous sim2identifier : " + sim2identifier);
                AntitheftSettings.getInstance().setPreviousSim2Id(sim2identifier);
            }
        }
        Toast.makeText(getActivity(), message, 0).show();
        Analytics.getInstance().sendEvent("Anti-theft", "Setting Changed",
                getString(AntiTheftStrings.ga_at_event_trusted_sim_add_from_dialog), null);
        dismissSafely();
        finishActivity();
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        // Cancel adds nothing and saves no identifiers.
        dismissSafely();
        finishActivity();
        return false;
    }
    
}

/*
 * Handles a tap on a trusted-SIM row's remove button. It looks up the ATCommandInfo at this
 * listener's position in the adapter's items. The removal goes ahead only if that SIM does not
 * match the stored SIM and the trusted-SIM count is above the owning fragment's smsStatus.
 * Otherwise a failure toast is chosen by whether a dual SIM is stored. After the permission gate
 * passes, the owning fragment's list is always reloaded.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.utils.UiUtils;

class  TrustedSimRemoveClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {

		// On Marshmallow and later, a missing permission ends the click before the list reloads.
		if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions())) {
			LogHelper.log( "AT", 3,
					"FrgAtTrustedSimList : onClick : remove button : Permission denied" );
			PermissionUtil.clearPermissionState();
			return;
		}

		boolean isLastTrustedSim = false;

		ATCommandInfo sim = (ATCommandInfo) fragment.items.get( position );

		// A SIM that matches the stored one is never removed, whatever the count.
		if (fragment.matchesStoredSim( sim.getValue() )) {
			isLastTrustedSim = true;
		}

		if (!isLastTrustedSim && new TrustedSimController(
				fragment.fragment.getActivity() ).getTrustedSimCount()
		        > fragment.fragment.smsStatus) {
			// The selection is recorded on the owning fragment before the SIM is removed from its
			// store.
			fragment.fragment.selectedSim = sim;
			
			fragment.fragment.simStore.removeSim( sim );
			
			GoogleAnalyticsTracker.getInstance().sendEvent( "Anti-theft", "Setting Changed",
					fragment.fragment.getString( AntiTheftStrings.ga_at_event_trusted_sim_remove ), null );

			Bundle bundle = new Bundle();
			bundle.putString( "SIM_IMSI", sim.getValue() );
			
			UiUtils.makeToast( AntiTheftStrings.phone_msg_settings_at_trusted_sim_deleted,
					Toast.LENGTH_LONG );
		}
		else {
			boolean isSimInserted = false;
			try {
				// A SecurityException leaves this false, so the single-SIM failure message is
				// shown.
				isSimInserted = TelephonyInfo.getInstance2( ApplicationManager.getAppContext() ).isDualSimStored();
			} catch (SecurityException sEx) {
				LogHelper.logException( "AT", 3,
						"_startSendSmsToOwnerTask : security exc ",
						sEx );
			}

			if (isSimInserted) {
				UiUtils.makeToast( AntiTheftStrings.phone_msg_settings_at_failed_to_remove_trusted_dual_sim,
				        Toast.LENGTH_LONG );
			}
			else {
				UiUtils.makeToast( AntiTheftStrings.phone_msg_settings_at_failed_to_remove_trusted_sim,
				        Toast.LENGTH_LONG );
			}

		}

		// The reload runs after both success and refusal, so the list shows the store's current
		// contents.
		fragment.fragment.reloadList();
	}

	/**
	 * Named fragment but holds the adapter; its own fragment field is the owning fragment.
	 */
	final TrustedSimAdapter fragment;
	/**
	 * Captured once at construction and used at click time to index the adapter's items.
	 */
	final int position;

	TrustedSimRemoveClickListener(final TrustedSimAdapter fragment, int position) {
		this.fragment = fragment;
		this.position = position;

	}
	
}

package com.bratavio.batterywidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.PermissionLists;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Transparent screen that requests the write-settings permissions and saves power manually once
 * they are granted.
 */
public class ScrBatteryTransparentActivity extends BaseFragmentActivity {
	final int permissionRequestCode;
	public ScrBatteryTransparentActivity()
	{
		permissionRequestCode = 101;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.scr_fragment_activity);

		// If permissions are missing, the wizard's reply arrives in onActivityResult under
		// permissionRequestCode.
		if (checkPermissions(this, PermissionLists.writeSettingsPermissions, permissionRequestCode)) {
			finish();
			BatteryUIHelper.savePowerManually2();
		}
	}

	/**
	 * Returns true when every permission in permP is already granted; otherwise starts the wizard
	 * with only the denied ones and returns false.
	 */
	private boolean checkPermissions(final Context context, String[] permP,int requestCode) {
		boolean hasMandatoryPerms = true;

		ArrayList<String> perm = PermissionUtil.getDeniedPermissions(context, permP);
		if (perm != null && !perm.isEmpty()) {
			LogHelper.log("BATTERY", 1, "ScrBatteryTransparentActivity: checkForPermission() starting wizard as perm not granted");
			hasMandatoryPerms = false;

			Intent wizardIntent = PermissionUtil.createPermissionWizardIntent(context);

			Bundle files = new Bundle();
			files.putStringArrayList(PermissionUtil.requestedPermissionsKey, perm);
			wizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", files);

			startActivityForResult(wizardIntent, requestCode);
		}

		return hasMandatoryPerms;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replies with another request code, or without data, are ignored and leave this activity
		// open.
		if (permissionRequestCode == requestCode && data != null) {
			try {
				boolean[] permResults = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
				// Only the first status entry decides; a missing array counts as denied.
				boolean havePerms = (permResults != null && permResults[0]);

				if (havePerms) {
					BatteryUIHelper.setDoNotShowAgain2(false);
					String label = ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_power_save) + ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_widget);
					AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);

					finish();
					BatteryUIHelper.savePowerManually2();
				} else {
					PermissionUtil.clearPermissionState();
					finish();
				}
			} catch (Exception e) {
				LogHelper.log("BATTERY", 5, "ScrBatteryTransparentActivity: onActivityResult() Exception:" + e);
			}
		}
	}

}

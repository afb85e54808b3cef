/*
 * A dashboard card for the usage-access permission (PACKAGE_USAGE_STATS). Every onResume queries
 * PermissionSdk and switches the card to a granted page or to a prompt page. The action button
 * launches the permission wizard for a result and passes the single permission name in a bundle
 * under "EXTRA_FRAGMENT_ARGS". onActivityResult reads index 0 of the returned status array and
 * shows the granted page when it is true. View fields are bound in onCreateView and nulled in
 * onDestroyView, so the page methods only work while the view exists.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.permissionmanager.LayoutIds;
import com.bratavio.platform.permissionmanager.StringIds;
import com.bratavio.platform.permissionmanager.ViewResourceIds;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.permission.PermissionSdk;

import java.util.ArrayList;

public class UsageAccessCard extends DashboardCard implements View.OnClickListener {
	
	private TextView titleView;
	private TextView descriptionView;
	private Button actionButton;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.log("PERMISSION", 3, "FrgUsageAccessCard: onCreateView()");

		View view = inflator.inflate(LayoutIds.frg_card_permissions, container, false);

		titleView = (TextView) view.findViewById(ViewResourceIds.tvTitle);
		descriptionView = (TextView) view.findViewById(ViewResourceIds.tvActionDesc);
		actionButton = (Button) view.findViewById(ViewResourceIds.btnAction);
		actionButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		LogHelper.log("PERMISSION", 3, "FrgUsageAccessCard: onResume()");

		// The summary is hidden on each resume before the page is picked.
		setSummaryVisible(false);

		boolean granted = PermissionSdk.isPermissionGranted(this.getContext(),
				"android.permission.PACKAGE_USAGE_STATS");

		// The check runs on every resume, so a grant made in system settings is picked up on
		// return.
		if (granted) {
			showGrantedState();
		} else {
			showPermissionPrompt();
		}
	}

	@Override
	public void onConfigClicked() {
		LogHelper.log("PERMISSION", 3, "FrgUsageAccessCard: onSummary()");
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ViewResourceIds.btnAction) {
			ArrayList<String> perms = new ArrayList<String>();
			// Only one permission is requested, which is why the result handler reads element 0
			// alone.
			perms.add("android.permission.PACKAGE_USAGE_STATS");
			Intent intent = PermissionUtil.createPermissionWizardIntent(this.getContext());
			Bundle data = new Bundle();
			data.putStringArrayList(PermissionUtil.requestedPermissionsKey, perms);
			intent.putExtra("EXTRA_FRAGMENT_ARGS", data);
			// Request code 100 is matched in onActivityResult.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogHelper.log("PERMISSION", 3, "FrgUsageAccessCard: onActivityResult()");

		// resultCode plays no part. A missing intent, or a null or empty status array, leaves the
		// card as it is.
		if (100 == requestCode) {
			if (data != null) {
				boolean[] permisionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
				if (permisionStatus != null && permisionStatus.length > 0) {
					if (true == permisionStatus[0]) {
						showGrantedState();
					} else {
						// When denied, the page stays as it is and the shared permission state is
						// cleared.
						PermissionUtil.clearPermissionState();
					}
				}
			}
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView view) {
		return;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogHelper.log("PERMISSION", 3, "FrgUsageAccessCard: onDestroyView()");

		titleView = null;
		descriptionView = null;
		actionButton = null;
	}

	/**
	 * Replace fragment text resources.
	 */
	private void showGrantedState() {
		titleView.setText(StringIds.lbl_usage_access_permission_card_result_title);
		descriptionView.setText(StringIds.lbl_usage_access_permission_card_result_text);
		// INVISIBLE keeps the button's layout space, unlike GONE.
		actionButton.setVisibility(View.INVISIBLE);
		// Page 2 is the granted state and page 3 the prompt; notifyCardOpened is called only on
		// the granted path.
		setPage(2);
		notifyCardOpened();
	}

	private void showPermissionPrompt() {
		titleView.setText(StringIds.lbl_usage_access_permission_card_title);
		descriptionView.setText(StringIds.lbl_usage_access_permission_card_action_text);
		// Restores the label and visibility, since the granted state may have hidden the button
		// earlier.
		actionButton.setText(StringIds.btn_permission_card_button_text);
		actionButton.setVisibility(View.VISIBLE);
		setPage(3);
	}

	@Override
	public int getCardId() {
		// Differs from the 79 and 80 that the other permission cards return.
		return 81;
	}

	@Override
	public int getAnimationCategory() {
		return 6;
	}
	
	@Override
	public String getAnalyticsName() {
		return null;
	}
}

/*
 * Dashboard card for two permissions, L_WRITE_SD_CARD and
 * android.permission.WRITE_EXTERNAL_STORAGE: it shows the result page only when both are granted
 * and the action page otherwise. Its button asks PermissionSdk which of the two are denied and
 * starts the permission wizard with that list under request code 100. onActivityResult shows the
 * result only when every returned status is true; any false entry clears the shared permission
 * state through PermissionUtil instead. The view fields hold views only between onCreateView and
 * onDestroyView.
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
import com.bratavio.platform.permissionmanager.ViewIds;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.permission.PermissionSdk;

import java.util.ArrayList;

public class SdCardPermissionCard extends DashboardCard implements View.OnClickListener {

    /**
     * Bound in onCreateView and nulled in onDestroyView; showResult and showAction assume they are
     * set.
     */
    private TextView titleView;

    private TextView descriptionView;

    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("PERMISSION", 3, "FrgSDCardPermissionCard: onCreateView()");
        View getPageViews = inflater.inflate(LayoutIds.frg_card_permissions, container, false);
        titleView = (TextView) getPageViews.findViewById(ViewIds.tvTitle);
        descriptionView = (TextView) getPageViews.findViewById(ViewIds.tvActionDesc);
        actionButton = (Button) getPageViews.findViewById(ViewIds.btnAction);
        actionButton.setOnClickListener(this);
        return getPageViews;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("PERMISSION", 3, "FrgSDCardPermissionCard: onDestroyView()");
        titleView = null;
        descriptionView = null;
        // Clearing the fields releases the destroyed views while the fragment instance remains.
        actionButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("PERMISSION", 3, "FrgSDCardPermissionCard: onResume()");
        setSummaryVisible(false);
        // Both permissions must be granted; with && the second check is skipped when the first
        // fails, and either failure leads to the action page.
        if (PermissionSdk.isPermissionGranted(getContext(), "L_WRITE_SD_CARD") && PermissionSdk.isPermissionGranted(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showResult();
        } else {
            showAction();
        }
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public int getCardId() {
        return 82;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.log("PERMISSION", 3, "FrgSDCardPermissionCard: onActivityResult()");
        // Only request code 100 from onClick is handled, and only when result data came back;
        // resultCode is ignored.
        if (100 == requestCode && data != null) {
            boolean[] permissionResult = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            // Without a non-empty status array the card keeps its current page.
            if (permissionResult != null && permissionResult.length > 0) {
                // Any denied permission clears the state; only all granted shows the result
                boolean[] statuses = permissionResult;
                int length = permissionResult.length;
                int i = 0;
                // Scans statuses in order: {true, true} ends with i equal to length and shows the
                // result, while {false, true} stops at i = 0 and only clears the permission state.
                while (true) {
                    if (i >= length) {
                        showResult();
                        break;
                    } else if (!statuses[i]) {
                        PermissionUtil.clearPermissionState();
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigClicked() {
        LogHelper.log("PERMISSION", 3, "FrgSDCardPermissionCard: onSummary()");
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardView) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnAction) {
            // The denied set is read at click time, so only the permissions still missing are sent
            // to the wizard.
            ArrayList notGranted = PermissionSdk.getDeniedPermissions(getContext(), "L_WRITE_SD_CARD", "android.permission.WRITE_EXTERNAL_STORAGE");
            // A null or empty list means both are already granted, and the click does nothing.
            if (notGranted != null && notGranted.size() > 0) {
                LogHelper.log("PERMISSION", 3, "FrgSDCardPermissionCard: onClick() : Missing Permissions: " + notGranted);
                Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
                Bundle extras = new Bundle();
                extras.putStringArrayList(PermissionUtil.requestedPermissionsKey, notGranted);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
                // Request code 100 must stay in step with the check in onActivityResult.
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    private void showResult() {
        titleView.setText(StringIds.lbl_SD_permission_card_result_title);
        descriptionView.setText(StringIds.lbl_SD_permission_card_result_text);
        actionButton.setVisibility(View.INVISIBLE);
        // Page 2 is the granted state; notifyCardOpened is called only from here.
        setPage(2);
        notifyCardOpened();
    }

    private void showAction() {
        titleView.setText(StringIds.lbl_SD_permission_card_title);
        descriptionView.setText(StringIds.lbl_SD_permission_card_action_text);
        actionButton.setText(StringIds.btn_permission_card_button_text);
        actionButton.setVisibility(View.VISIBLE);
        // Page 3 shows the action button, which showResult hides again.
        setPage(3);
    }
}

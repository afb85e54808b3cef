/*
 * Dashboard card that checks every permission group listed in the permission_groups_array resource
 * and, if any is denied, offers a button that starts the permission wizard for just the denied
 * ones. onResume computes the denied list and picks the result page or the action page; onClick
 * computes it again at click time so the wizard gets a current list. When the wizard returns under
 * request code 100 with a status array, the card shows the result only if every entry is true, and
 * otherwise calls PermissionUtil.clearPermissionState.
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
import com.bratavio.platform.permissionmanager.ArrayResourceIds;
import com.bratavio.platform.permissionmanager.LayoutIds;
import com.bratavio.platform.permissionmanager.StringIds;
import com.bratavio.platform.permissionmanager.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;

public class PermissionCard extends DashboardCard implements View.OnClickListener {

    /**
     * Valid only between onCreateView and onDestroyView; the show methods dereference these
     * without null checks.
     */
    private TextView titleView;

    private TextView descriptionView;

    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("PERMISSION", 3, "FrgPermissionCard: onCreateView()");
        View getPageViews = inflater.inflate(LayoutIds.frg_card_permissions, container, false);
        this.titleView = (TextView) getPageViews.findViewById(ViewIds.tvTitle);
        this.descriptionView = (TextView) getPageViews.findViewById(ViewIds.tvActionDesc);
        this.actionButton = (Button) getPageViews.findViewById(ViewIds.btnAction);
        this.actionButton.setOnClickListener(this);
        return getPageViews;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("PERMISSION", 3, "FrgPermissionCard: onResume()");
        setSummaryVisible(false);
        // The groups to check come from a string-array resource, so changing the checked set means
        // editing that resource.
        ArrayList<String> notGranted = PermissionUtil.getDeniedPermissions(getContext(), ResourceUtils.getStringArray(ArrayResourceIds.permission_groups_array));
        // A null list counts the same as an empty one: nothing denied, so the result page is
        // shown.
        if (notGranted == null || notGranted.isEmpty()) {
            showResult();
        } else {
            LogHelper.log("PERMISSION", 1, "FrgPermissionCard: onResume() : Permissions are missing");
            showAction();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("PERMISSION", 3, "FrgPermissionCard: onDestroyView()");
        this.titleView = null;
        this.descriptionView = null;
        this.actionButton = null;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public int getCardId() {
        return 74;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.log("PERMISSION", 3, "FrgPermissionCard: onActivityResult()");
        // The request code must match the 100 used in onClick; a null intent does nothing, and
        // resultCode is not looked at.
        if (100 == requestCode && data != null) {
            boolean[] permissionResult = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            // A missing or empty status array leaves the page unchanged and clears nothing.
            if (permissionResult != null && permissionResult.length > 0) {
                // Any denied permission clears the state; only all granted shows the result
                boolean[] statuses = permissionResult;
                int length = permissionResult.length;
                int i = 0;
                // Example: {true, false, true} stops at i = 1 and clears the state without showing
                // the result; {true, true} reaches i = 2, which equals length, and shows the
                // result.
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
        LogHelper.log("PERMISSION", 3, "FrgPermissionCard: onSummary()");
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardView) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnAction) {
            LogHelper.log("PERMISSION", 3, "FrgPermissionCard: performAction()");
            // Recomputed at click time instead of reusing the onResume list; if nothing is denied
            // now, the click does nothing.
            ArrayList<String> notGranted = PermissionUtil.getDeniedPermissions(getContext(), ResourceUtils.getStringArray(ArrayResourceIds.permission_groups_array));
            if (notGranted != null && !notGranted.isEmpty()) {
                Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
                Bundle extras = new Bundle();
                extras.putStringArrayList(PermissionUtil.requestedPermissionsKey, notGranted);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
                // Request code 100 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    private void showResult() {
        this.titleView.setText(StringIds.lbl_m_permission_card_result_title);
        this.descriptionView.setText(StringIds.lbl_m_permission_card_result_text);
        this.actionButton.setVisibility(View.INVISIBLE);
        // Page 2 is the granted state; only this path calls notifyCardOpened.
        setPage(2);
        notifyCardOpened();
    }

    private void showAction() {
        this.titleView.setText(StringIds.lbl_m_permission_card_title);
        this.descriptionView.setText(StringIds.lbl_m_permission_card_action_text);
        this.actionButton.setText(StringIds.btn_permission_card_button_text);
        this.actionButton.setVisibility(View.VISIBLE);
        // Page 3 is the action state with the button visible.
        setPage(3);
    }
}

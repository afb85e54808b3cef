/*
 * Dashboard card that reports whether the DATA_SAVER permission is granted and, if not, offers a
 * button that opens the permission wizard for it. Each resume re-checks the grant through
 * PermissionSdk and switches the shared card layout between a result page (page 2, button hidden)
 * and an action page (page 3, button shown). The wizard's answer is only logged, so the displayed
 * state changes on the next onResume.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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

public class DataSaverCard extends DashboardCard implements View.OnClickListener {

    /**
     * The three view fields are bound in onCreateView and set to null in onDestroyView, so
     * showResult and showAction may only run while the view exists.
     */
    private TextView titleView;

    private TextView descriptionView;

    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("PERMISSION", 3, "FrgDataSaverCard: onCreateView()");
        // Inflated with attachToRoot false; the fragment framework attaches the returned view to
        // the container.
        View getPageViews = inflater.inflate(LayoutIds.frg_card_permissions, container, false);
        titleView = (TextView) getPageViews.findViewById(ViewIds.tvTitle);
        descriptionView = (TextView) getPageViews.findViewById(ViewIds.tvActionDesc);
        actionButton = (Button) getPageViews.findViewById(ViewIds.btnAction);
        // The card is its own listener; onClick checks the view id before acting.
        actionButton.setOnClickListener(this);
        return getPageViews;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("PERMISSION", 3, "FrgDataSaverCard: onDestroyView()");
        titleView = null;
        descriptionView = null;
        // Dropping the references lets the destroyed view hierarchy be released while the fragment
        // lives on.
        actionButton = null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onResume() {
        super.onResume();
        LogHelper.log("PERMISSION", 3, "FrgDataSaverCard: onResume()");
        setSummaryVisible(false);
        // Re-read on every resume, so a grant made in the wizard or elsewhere shows up when the
        // card returns to the foreground.
        updateState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is not inspected here; the grant is read again in onResume instead.
        LogHelper.log("PERMISSION", 3, "FrgDataSaverCard: onActivityResult()");
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public int getCardId() {
        return 89;
    }

    @Override
    public void onConfigClicked() {
        LogHelper.log("PERMISSION", 3, "FrgDataSaverCard: onSummary()");
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardView) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnAction) {
            // The wizard is always asked for exactly one permission, DATA_SAVER, passed inside the
            // EXTRA_FRAGMENT_ARGS bundle under requestedPermissionsKey.
            ArrayList<String> unGranted = new ArrayList<String>();
            unGranted.add("DATA_SAVER");
            Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
            Bundle extras = new Bundle();
            extras.putStringArrayList(PermissionUtil.requestedPermissionsKey, unGranted);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    private void updateState() {
        if (PermissionSdk.isPermissionGranted(getContext(), "DATA_SAVER")) {
            showResult();
        } else {
            showAction();
        }
    }

    private void showResult() {
        titleView.setText(StringIds.lbl_data_saver_card_result_title);
        descriptionView.setText(StringIds.lbl_data_saver_card_result_text);
        actionButton.setVisibility(View.INVISIBLE);
        // Only the result path calls notifyCardOpened; showAction does not.
        setPage(2);
        notifyCardOpened();
    }

    private void showAction() {
        titleView.setText(StringIds.lbl_data_saver_card_title);
        descriptionView.setText(StringIds.lbl_data_saver_card_action_text);
        actionButton.setText(StringIds.btn_permission_card_button_text);
        actionButton.setVisibility(View.VISIBLE);


        // Page 3 is the action page, the counterpart of page 2 in showResult.
        setPage(3);

    }
}

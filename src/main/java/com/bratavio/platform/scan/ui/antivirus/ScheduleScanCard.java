package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Dashboard card 19, added a week after install while no scan schedule is set (job 528): it
 * invites the user to set one and opens the schedule list screen.
 */
public class ScheduleScanCard extends DashboardCard implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("SCANNER", 3, "FrgAVCardScheduleScan: onCreateView()");
        View view = inflater.inflate(ScanLayouts.frg_av_card_schedule_scan, container, false);
        ((TextView) view.findViewById(ViewIds.tvTitle)).setText(ScanConstants.lbl_av_title_schedule_scan);
        ((TextView) view.findViewById(ViewIds.tvActionDesc)).setText(ScanConstants.lbl_av_sub_title_schedule_scan);
        Button actionButton = (Button) view.findViewById(ViewIds.btnAction);
        actionButton.setText(ScanConstants.btn_av_set_new_schedule);
        actionButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnAction) {
            LogHelper.log("SCANNER", 1, "FrgAVCardScheduleScan: onClick() : open schedule list");
            Intent intent = new Intent(getActivity(), ScanUi.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", AvScheduleDetailsFragment.class.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public int getCardId() {
        return 19;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }
}

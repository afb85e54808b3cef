/*
 * Fills a RecyclerView with rows for detected threats. Each ThreatEntry wraps either an
 * ApplicationThreat, an app, or a ThreatDetails, a file. createRowHolder inflates one shared row
 * layout and caches its views. bindItemView fills those views for each entry and shows or hides
 * the checkboxes and the ignore and uninstall buttons, based on threat kind, exclusion state and
 * the fragment's static threatListType. Clicks on app-row controls go to the fragment, while
 * clicks on file rows come back to onClick, which flips the entry's selection and asks the
 * fragment to refresh its action buttons.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.NotificationIcons;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.ui.model.ThreatEntry;
import com.bratavio.platform.scan.ui.ThreatRowHolder;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ThreatDetails;

import java.util.ArrayList;

/**
 * The items list sets row count and order, and the positions passed to bindItemView index straight
 * into it.
 */
class ThreatListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    ArrayList<ThreatEntry> items = new ArrayList<>();
    /**
     * Supplies the activity and context for inflating rows and loading icons, and is the click
     * listener for the app rows' checkbox and buttons.
     */
    final AvThreatDetailsFragment fragment;

    ThreatListAdapter(AvThreatDetailsFragment avThreatDetailsFragment) {
        this.fragment = avThreatDetailsFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast works only because every holder is built by createRowHolder below.
        bindItemView((ThreatRowHolder) holder, i);
    }

    public ThreatRowHolder createRowHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself, but the parent is still
        // passed so the row's layout params resolve against it.
        View inflate = LayoutInflater.from(this.fragment.getActivity()).inflate(ScanLayouts.list_item_icon_three_text_ignore_and_uninstall_buttons, viewGroup, false);
        ThreatRowHolder threatRowHolder = new ThreatRowHolder(inflate);
        // Views are found once per holder so binding does not search the tree again; the holder
        // fields do not match the IDs, for example titleText holds tvDescription3, which shows the
        // date.
        threatRowHolder.iconImage = (ImageView) inflate.findViewById(ViewIds.ivIcon);
        threatRowHolder.subtitleText = (TextView) inflate.findViewById(ViewIds.tvTitle);
        threatRowHolder.detailText = (TextView) inflate.findViewById(ViewIds.tvDescription);
        threatRowHolder.countText = (TextView) inflate.findViewById(ViewIds.tvDescription2);
        threatRowHolder.titleText = (TextView) inflate.findViewById(ViewIds.tvDescription3);
        threatRowHolder.container = (ViewGroup) inflate.findViewById(ViewIds.rlDoNotShow);
        threatRowHolder.enabledCheckBox = (CheckBox) inflate.findViewById(ViewIds.cbDoNotShow);
        threatRowHolder.checkBox = (CheckBox) inflate.findViewById(ViewIds.cbSelected);
        threatRowHolder.actionButton = (Button) inflate.findViewById(ViewIds.btnAVIgnore);
        threatRowHolder.removeButton = (Button) inflate.findViewById(ViewIds.btnAvUninstall);
        return threatRowHolder;
    }

    /**
     * Holders are recycled, so a view this method leaves unset keeps whatever state the previous
     * row gave it; visibilities are set explicitly wherever a row depends on them.
     */
    public void bindItemView(ThreatRowHolder threatRowHolder, int i) {
        ThreatEntry threatEntry = this.items.get(i);
        if (threatEntry.getData() instanceof ApplicationThreat) {
            ApplicationThreat applicationThreat = (ApplicationThreat) threatEntry.getData();
            String label = applicationThreat.appLabel;
            String packageName = applicationThreat.packageName;
            String path = applicationThreat.sourceDir;
            // Malware is the default label and is kept for any kind that is not matched below.
            String threatType = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_malware);
            int threatKind = applicationThreat.getThreatKind();
            // 2 = PUA, 3 = adware, 100 = vulnerable app
            if (threatKind != 2 && threatKind != 3) {
                if (threatKind == 100) {
                    threatType = ResourceUtils.getString(ScanConstants.lbl_av_threat_type_vulnerable);
                } else {
                    // Kinds other than 2, 3 and 100 are collapsed, and the ignore button and its
                    // container are hidden (8 is View.GONE).
                    threatEntry.setExpanded(false);
                    threatRowHolder.actionButton.setVisibility(8);
                    threatRowHolder.container.setVisibility(8);
                }
            } else {
                if (threatKind == 2) {
                    threatType = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_pua);
                } else if (threatKind == 3) {
                    threatType = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_adware);
                }
                // An app already on the SDK exclusion list gets no ignore controls and is
                // deselected; otherwise the controls show (0 is View.VISIBLE) with the ignore
                // button disabled, and the list type 1 block below may enable it again.
                if (AntivirusSdk.isExcludedApp(applicationThreat.packageName)) {
                    LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: App Excluded");
                    threatRowHolder.container.setVisibility(8);
                    threatRowHolder.actionButton.setVisibility(8);
                    threatEntry.setSelected(false);
                } else {
                    threatRowHolder.container.setVisibility(0);
                    threatRowHolder.actionButton.setVisibility(0);
                    threatRowHolder.actionButton.setEnabled(false);
                }
                threatEntry.setExpanded(true);
            }
            // The null check keeps isExcludedThreat from getting a missing source path; a match
            // marks the entry checked, and nothing here ever unchecks it.
            if (path != null && ScanUiHelper.isExcludedThreat(path)) {
                threatEntry.setChecked(true);
            }
            threatRowHolder.subtitleText.setText(applicationThreat.appLabel);
            Drawable applicationIcon = AppUtils.getApplicationIcon(this.fragment.getContext(), applicationThreat.packageName);
            // When no icon comes back for the package, the uninstalled-app drawable is shown
            // instead.
            Drawable icon = applicationIcon == null
                    ? ResourceUtils.getDrawable(NotificationIcons.ic_uninstalled_app)
                    : applicationIcon;
            threatRowHolder.iconImage.setImageDrawable(icon);
            threatRowHolder.detailText.setText(ResourceUtils.getString(ScanConstants.lbl_av_threat_detail_threat) + applicationThreat.getVirusName());
            threatRowHolder.countText.setText(ResourceUtils.getString(ScanConstants.lbl_av_threat_detail_type) + threatType);
            // The threat time is shown as a day/month/year date only, with no time of day.
            String date = DateTimeUtils.formatDateTime(ApplicationManager.getAppContext(), applicationThreat.getTime(), "dd/MM/yyyy");
            threatRowHolder.titleText.setText(date);
            threatRowHolder.checkBox.setVisibility(8);
            // setBackground exists from API 16; older devices clear the background through the
            // deprecated setBackgroundDrawable with the same null.
            if (Build.VERSION.SDK_INT >= 16) {
                threatRowHolder.itemView.setBackground(null);
            } else {
                threatRowHolder.itemView.setBackgroundDrawable(null);
            }
            // In list type 1 the ignore and uninstall buttons are mutually exclusive: a selected
            // entry enables ignore and disables uninstall, and an unselected one does the reverse.
            // The holder is stored as each view's tag so the fragment's handler can find the row.
            if (AvThreatDetailsFragment.threatListType == 1) {
                threatRowHolder.enabledCheckBox.setVisibility(0);
                threatRowHolder.enabledCheckBox.setOnClickListener(this.fragment);
                threatRowHolder.enabledCheckBox.setTag(threatRowHolder);
                threatRowHolder.enabledCheckBox.setChecked(threatEntry.isSelected());
                threatRowHolder.actionButton.setOnClickListener(this.fragment);
                threatRowHolder.actionButton.setTag(threatRowHolder);
                threatRowHolder.actionButton.setEnabled(threatEntry.isSelected());
                threatRowHolder.removeButton.setVisibility(0);
                threatRowHolder.removeButton.setOnClickListener(this.fragment);
                threatRowHolder.removeButton.setTag(threatRowHolder);
                threatRowHolder.removeButton.setEnabled(!threatEntry.isSelected());
                // System apps get the disable label instead of uninstall; the click still goes to
                // the same fragment listener.
                if (applicationThreat.isSystemApp) {
                    threatRowHolder.removeButton.setText(ScanConstants.btn_av_disable);
                } else {
                    threatRowHolder.removeButton.setText(ScanConstants.btn_av_uninstall);
                }
            } else if (AvThreatDetailsFragment.threatListType == 0) {
                threatRowHolder.checkBox.setVisibility(8);
                threatRowHolder.container.setVisibility(8);
                threatRowHolder.enabledCheckBox.setVisibility(8);
                threatRowHolder.actionButton.setVisibility(8);
                threatRowHolder.removeButton.setVisibility(8);
            }
        } else {
            // Any data that is not an ApplicationThreat is treated as a file threat, so another
            // type would throw ClassCastException here.
            ThreatDetails threatDetails = (ThreatDetails) threatEntry.getData();
            threatRowHolder.subtitleText.setText(threatDetails.getPackageName());
            threatRowHolder.iconImage.setImageDrawable(ResourceUtils.getDrawable(NotificationIcons.phone_ic_file));
            threatRowHolder.detailText.setText(ResourceUtils.getString(ScanConstants.lbl_av_threat_detail_threat) + threatDetails.getThreatName());
            threatRowHolder.countText.setText(ResourceUtils.getString(ScanConstants.lbl_av_threat_detail_location) + threatDetails.getLocation());
            String date = DateTimeUtils.formatDateTime(ApplicationManager.getAppContext(), threatDetails.getTimestamp(), "dd/MM/yyyy");
            threatRowHolder.titleText.setText(date);
            threatRowHolder.checkBox.setTag(threatRowHolder);
            threatRowHolder.checkBox.setChecked(threatEntry.isSelected());
            // The background is cleared only for list type 0.
            if (AvThreatDetailsFragment.threatListType == 0) {
                threatRowHolder.checkBox.setVisibility(8);
                if (Build.VERSION.SDK_INT >= 16) {
                    threatRowHolder.itemView.setBackground(null);
                } else {
                    threatRowHolder.itemView.setBackgroundDrawable(null);
                }
            }
            // File rows never show the app controls; selection is toggled by tapping the whole
            // row, which routes back to onClick through the holder stored as the tag.
            threatRowHolder.container.setVisibility(8);
            threatRowHolder.enabledCheckBox.setVisibility(8);
            threatRowHolder.actionButton.setVisibility(8);
            threatRowHolder.removeButton.setVisibility(8);
            threatRowHolder.itemView.setOnClickListener(this);
            threatRowHolder.itemView.setTag(threatRowHolder);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is the holder that bindItemView stored, so this listener works only on views
        // bound there.
        ThreatRowHolder threatRowHolder = (ThreatRowHolder) view.getTag();
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being removed or
        // a layout is pending, so those clicks are dropped; selection toggles only in list type 2.
        int position = threatRowHolder.getAdapterPosition();
        if (position >= 0 && AvThreatDetailsFragment.threatListType == 2) {
            // The entry is read from the fragment's adapter field, not this.items, and changed in
            // place; only that row is rebound, and then the fragment refreshes its buttons from
            // the new selection.
            ThreatEntry threatEntry = this.fragment.adapter.items.get(position);
            threatEntry.setSelected(!threatEntry.isSelected());
            this.fragment.adapter.notifyItemChanged(position);
            if (AvThreatDetailsFragment.threatListType == 2) {
                this.fragment.updateActionButtons();
            }
        }
    }
}

package com.bratavio.platform.settings.ui.contactus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.settings.SettingsResourceIds;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.LayoutIds;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.ui.CheckBoxListAdapter;
import com.bratavio.platform.settings.ui.SortableEntry;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the screen for Notification Settings.
 */
public class NotificationSettingsFragment extends BaseFragment {
    private CheckBox selectedCheckBox;
    private RecyclerView featuresRecyclerView;

    private LinearLayout notificationSettingsLayout;
    private CheckBoxListAdapter featuresAdapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater vfInflater, ViewGroup vgContainer, Bundle savedInstanceState) {
        ((BaseActionBarActivity) getActivity()).setTitle((ResourceUtils.getString(StringIds.title_set_notifications)));

        // Inflate the layout for this fragment
        View rootView = vfInflater.inflate(LayoutIds.frg_layout_set_notifications, vgContainer, false);

        // Setting up the features recycler view
        featuresRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.rvFeaturesList);
        layoutManager = new LinearLayoutManager(getActivity());
        featuresRecyclerView.setLayoutManager(layoutManager);
        featuresRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        // buildFeatureList returns null, not an empty list, when the id or name resource is
        // missing, empty or of unequal length, and that null is what the adapter receives.
        featuresAdapter = new CheckBoxListAdapter(buildFeatureList());
        featuresRecyclerView.setAdapter(featuresAdapter);

        /* Attach click listeners to the recycler view item. */
        featuresAdapter.setItemClickListener(new NotificationSettingListener(this));

        notificationSettingsLayout = (LinearLayout) rootView.findViewById(ViewIds.llNotificationSettings);

        // Notification Monitor Checkbox
        selectedCheckBox = (CheckBox) rootView.findViewById(ViewIds.cbSelected);

        // Set the master notification checkbox and attach a click listener to its row.
        boolean isEnabled = GeneralSettings.isAllNotificationSettingEnabled();
        LogHelper.log("SETTINGS", 1, "FrgSetNotifications::isEnabled: " + isEnabled);
        selectedCheckBox.setChecked(isEnabled);
        // Must run after featuresAdapter is assigned above, since it calls lock or unlock on the
        // adapter; with the master option off, the list starts locked.
        setNotificationSettingsEnabled(isEnabled);

        // The listener is attached to the whole row layout, not to the checkbox itself.
        notificationSettingsLayout.setOnClickListener(new AllNotificationsClickListener(this));

        return rootView;
    }

    /**
     * Enables or disables the features recycler view based on whether the all notification settings option is enabled
     * or disabled.
     * @param enabled whether the all notification settings option is enabled
     */
    void setNotificationSettingsEnabled(boolean enabled) {
        if (!enabled) {
            featuresAdapter.lock();
        } else {
            featuresAdapter.unlock();
        }
    }

    /**
     * Builds a list of features/actions on which notification settings can be set.
     * @return ArrayList<SortableEntry> Contains the supported features to build the features list, or null if the
     * feature id or name lists are empty or mismatched
     */
    private ArrayList<SortableEntry> buildFeatureList() {
        ArrayList<SortableEntry> featureEntries = null;

        int[] featureIds = ResourceUtils.getIntArray(SettingsResourceIds.featuresIdList);

        if ((featureIds != null) && (featureIds.length > 0)) {
            String[] featureNames = ResourceUtils.getStringArray(SettingsResourceIds.featuresList);

            if ((featureNames == null) || (featureNames.length <= 0)) {
                LogHelper.log("SETTINGS", 5, "FrgSetNotifications::null or empty feature name list.");
            }
            else if (featureIds.length != featureNames.length) {
                LogHelper.log("SETTINGS", 5, "FrgSetNotifications::id list length " + featureIds.length + " and feature name list length " + featureNames.length + " mismatched.");
            } else {
                // Created only once both arrays pass the checks; if every id is filtered out, the
                // result is an empty list rather than null.
                featureEntries = new ArrayList<SortableEntry>();

                for (int i = 0; (i < featureIds.length); i++) {
                    int featureId = featureIds[i];

                    // Filter feature for which notification settings not applicable
                    if (!isNotificationSupported(featureId)) {
                        continue;
                    }

                    boolean featureStatus = SettingsUtils.isOptionEnabled(featureId);

                    LogHelper.log("SETTINGS", 1, "FrgSetNotifications::featureId: " + featureId + " isFeatureNotificationEnabled: " + featureStatus + ", feature name: " + featureNames[i]);

                    featureEntries.add(new SortableEntry(featureNames[i], featureStatus, featureId));
                }

                // Sorting happens after filtering, so rows appear in name order, not resource
                // order; each entry carries its own feature id, so reordering keeps the id with
                // its name.
                Collections.sort(featureEntries, SortableEntry.NAME_COMPARATOR);
            }
        } else {
            LogHelper.log("SETTINGS", 5, "FrgSetNotifications::null or empty feature id list.");
        }

        return featureEntries;
    }

    /**
     * Makes sure that only those features are added to the feature list, for which notification settings
     * are applicable.
     * @param featureId int contains the id of a feature/ action
     * @return boolean if the notification settings option is supported for a feature then returns true, else false
     */
    private boolean isNotificationSupported(int featureId) {
        // Returns true only for ids 0 to 13 other than 3 and 11; any other id, including a
        // negative one, is left out of the list.
        boolean status = true;

        switch (featureId) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
                break;

            case 3:
            case 11:
                status = false;
                break;

            default:
                status = false;
                break;
        }

        return status;
    }

    @Override
    public String getAnalyticsName() {
        // No separator is inserted, so the result is "General Settings" followed directly by the
        // resource string.
        return ("General Settings" + ResourceUtils.getString(StringIds.google_analytics_set_notifications));
    }

    @Override
    public void onDestroyView() {
        // Only view references are cleared here; featuresAdapter and layoutManager stay set until
        // the next onCreateView replaces them.
        super.onDestroyView();

        featuresRecyclerView = null;
        notificationSettingsLayout = null;
        selectedCheckBox = null;
    }
}

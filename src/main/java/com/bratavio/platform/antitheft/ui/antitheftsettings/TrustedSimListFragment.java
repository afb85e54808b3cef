/*
 * Screen that lists the trusted SIMs, lets the user add and rename entries, and keeps the list in
 * step with backend changes. onCreateView builds the RecyclerView, add button and empty view, then
 * calls reloadList, which snapshots TrustedSimList into a fresh list and adapter. Every later
 * change (an add, a rename, or message 53 from the notifier registered in onCreate2) ends in
 * another reloadList call. Adding and renaming go through the TrustedSimController created in
 * onCreate2, and both send an analytics event; renames arrive through onActivityResult with
 * request code 5.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.atqueue.TrustedSimList;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Vector;

public class TrustedSimListFragment extends BaseFragment implements View.OnClickListener, Handler2 {

    // 2 when the device reports stored dual SIM info
    int smsStatus = 1;
    private Vector simList;
    private RelativeLayout emptyView;
    private ArrayList<ATCommandInfo> trustedSims;
    private int initialCount = 0;
    private int currentCount = 0;
    protected TrustedSimAdapter adapter;
    private Button addButton;
    RecyclerView recyclerView;
    public ATCommandInfo selectedSim;
    TrustedSimController simStore;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((BaseActionBarActivity) getActivity()).setTitle(AntiTheftStrings.at_trusted_sim_title);
    }

    @Override
    public void onCreate2(Bundle bundle) {
        super.onCreate2(bundle);
        initSimStore();
        // Notifier 34 is removed again in onDestroy.
        ApplicationManager.getInstance().addNotifier(34, this, 0);
        boolean dualSim;
        try {
        	// A SecurityException while checking for stored dual SIM info is handled as a
        	// single-SIM device, leaving smsStatus at 1.
        	dualSim = ((TelephonyInfo.getInstance2(ApplicationManager.getAppContext())).isDualSimStored());
        } catch (SecurityException ex) {
        	LogHelper.logException("AT", Log.DEBUG, "_startSendSmsToOwnerTask : security exc ", ex);
        	dualSim = false;
        }
        if(dualSim) {
        	smsStatus = 2;
        }
    }

    private void initSimStore() {
        simStore = new TrustedSimController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View viewTrustSimList = layoutInflater.inflate(com.bratavio.platform.antitheft.AntiTheftLayouts.frg_trusted_sim_list, viewGroup, false);

        recyclerView = (RecyclerView) viewTrustSimList.findViewById(AntitheftViewIds.lstTrustedSim);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        addButton = (Button) viewTrustSimList.findViewById(AntitheftViewIds.btnAdd);
        addButton.setOnClickListener(this);

        emptyView = (RelativeLayout) viewTrustSimList.findViewById(AntitheftViewIds.rlEmpty);
        // Must run after the three view fields above are assigned, because reloadList uses the
        // RecyclerView, the add button and the empty view.
        reloadList();

        // The count right after the view is built is the baseline that the add handler compares
        // against to decide whether a row was added.
        initialCount = adapter.getItemCount();
        return viewTrustSimList;
    }

    /**
     * Replaces the adapter instead of updating it: the backend Vector is copied into a new
     * ArrayList, so backend changes appear only after the next call. It needs onCreateView to have
     * run first, since it touches views set there; handle reaches it only through ReloadTask on
     * the UI thread.
     */
    final void reloadList() {
        simList = TrustedSimList.getInstance().getTrustedSims();
        trustedSims = new ArrayList<ATCommandInfo>(simList);
        adapter = new TrustedSimAdapter(this, getActivity(), trustedSims);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateEmptyState();
        addButton.setEnabled(true);
    }

    private void updateEmptyState() {
        boolean simsPresent = false;
        // Decided from the backend Vector, not the adapter list; right after reloadList both hold
        // the same items.
        if ((simList.size() > 0)) {
            simsPresent = true;
        }
        if (simsPresent) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == AntitheftViewIds.btnAdd) {
        		 // Same permission gate as the row click: on Android 6 and later a missing
        		 // permission resets the permission state and adds nothing.
        		 if(DeviceInfo.isMarshmallowOrLater() && ! PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions()))
                 {
             		LogHelper.log("AT", Log.DEBUG, "FrgAtTrustedSimList: onClick : Permission denied");
             		PermissionUtil.clearPermissionState();
                     return;
                 }
            String message = simStore.addSim();
            reloadList();
            // Example: 2 rows at view creation and 3 after this add sends the event and sets
            // initialCount to 3. If a row is then removed (2 rows) and another added (3 rows), 3 <
            // 3 is false and no event is sent, because initialCount changes only in onCreateView
            // and here.
            currentCount = adapter.getItemCount();
            // initialCount is raised to the new count after the event is sent, so a later click
            // that adds no row does not send it again.
            if (initialCount < currentCount) {
                GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality",
                        getString(AntiTheftStrings.ga_at_event_trusted_sim_add), null);
                initialCount = currentCount;
            }
            UiUtils.makeToast(message, Toast.LENGTH_LONG);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addNotifier call in onCreate2 with the same id, target and flag.
        ApplicationManager.getInstance().removeNotifier(34, this, 0);
    }

    @Override
    public String getAnalyticsName() {
        return (new StringBuilder()).append("Anti-theft:").append(ResourceUtils.getString(AntiTheftStrings.ga_at_trusted_sim)).toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with result -1 (Activity.RESULT_OK) and non-null data is acted on;
        // every other result is ignored.
        switch (requestCode) {
            default:
                return;

            case 5:
                switch (resultCode) {
                    case -1:
                        if (data != null) {
                            String value = data.getStringExtra("MESSAGE_TEXT");
                            String name = data.getStringExtra("EDITTEXt_MESSAGE_TEXT");
                            // The SIM is found by the value passed back in MESSAGE_TEXT and
                            // renamed to the EDITTEXt_MESSAGE_TEXT extra.
                            ATCommandInfo simInfo = simStore.findSim(value);
                            simStore.renameSim(simInfo, name);
                            GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed",
                                    getString(AntiTheftStrings.ga_at_event_trusted_sim_rename), null);
                            reloadList();
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    @Override
    public int handle(int msgId, Object obj) {
        switch (msgId) {
            case 53: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new ReloadTask(this));
                }
                break;
            }
        }
        return msgId;

    }

    /**
     * Returns the names of every SIM in the current snapshot, in list order and including the one
     * being edited; before the first reloadList it returns a single empty string.
     */
    final String[] getOtherSimNames() {
        String[] simNames = {""};
        if (trustedSims != null) {
            simNames = new String[trustedSims.size()];
            for (int i = 0; i < trustedSims.size(); i++) {
                ATCommandInfo simInfo = (ATCommandInfo) trustedSims.get(i);
                simNames[i] = simInfo.getName();
            }
        }
        return simNames;
    }
}

/*
 * Lists the insecure-setting cards from SecurityCardManager in a RecyclerView and shows an empty
 * view when there are none. refreshList reloads the adapter from getInsecureSettingCards. It runs
 * in onCreate2 and onCreateView, and UpdateListTask runs it on a resume that follows a pause.
 * While the fragment is started it is registered as notifier 10, and handle reacts to event 56
 * payloads for cards 4 and 3 by posting tasks to its Handler. The posted tasks, including
 * EmptyViewUpdateTask and UpdateListTask, reach the package-private adapter, emptyView and
 * refreshList directly, so changes there affect them.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.settings.ItemClickListener;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.views.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class RiskSettingFragment extends BaseFragment implements Handler2, ItemClickListener {
    /**
     * Package-private so the posted task classes in this package can read and change them.
     */
    RecyclerView recyclerView;
    SettingsAdapter adapter;
    View emptyView;

    /**
     * Built when the fragment is constructed, so it is bound to that thread's Looper, and every
     * posted task runs there.
     */
    protected Handler handler = new Handler ();
    /**
     * Set by onPause and consumed by onResume, so the first resume does not post a reload of a
     * list that was just loaded.
     */
    boolean needsRefresh = false;
    /** Set when onStop removes the notifier, so the next onStart adds it back. */
    boolean notifierRemoved = false;

    @Override
    public String getAnalyticsName() {
        return "Security Adviser:" + getString (SecurityAdviserStrings.ga_subtitle_sa_risk);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        // The host must be a BaseActionBarActivity, or this cast throws ClassCastException.
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity ();
        String riskTitle = getString (SecurityAdviserStrings.subtitle_sa_risk);
        activity.setTitle (riskTitle);
    }

    @Override
    public void onResume() {
        super.onResume ();
        // Settings may have changed while the screen was paused
        if (needsRefresh) {
            needsRefresh = false;
            // Posted, not called directly, so the reload runs after onResume has returned.
            handler.post (new UpdateListTask (this));
        }
    }

    @Override
    public void onPause() {
        super.onPause ();
        needsRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate (SecurityAdviserLayouts.frg_risk_setting, container, false);
        recyclerView = (RecyclerView) root.findViewById (ViewIds.lv_risk);
        recyclerView.setLayoutManager (new LinearLayoutManager (getActivity ()));
        recyclerView.setHasFixedSize (true);
        recyclerView.addItemDecoration (new ListDividerDecoration (getActivity (), false));
        // Found before refreshList runs, so the first load can already toggle the empty view, and
        // the adapter holds its items when it is attached below.
        emptyView = root.findViewById (ViewIds.viewBlankSecurityAdviser);
        refreshList ();
        recyclerView.setAdapter (adapter);
        return root;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2 (savedInstanceState);
        adapter = new SettingsAdapter (this);
        // Registers this fragment as the Handler2 for notifier 10; onStop removes it and onStart
        // adds it back.
        ApplicationManager.getInstance ().addNotifier (10, this, 0);
        // At this point emptyView may still be null; refreshList then only fills the adapter items
        // and leaves the empty view alone.
        refreshList ();
    }

    /**
     * Example: two insecure cards and an adapter present: the items are cleared, the empty view
     * goes GONE, the two cards are added and the adapter redraws. Zero cards: the items are
     * cleared and the empty view is shown. With no adapter the list is left untouched, but event
     * 39 is still sent.
     */
    public void refreshList() {
        List<CardInfo> cardInfoList = SecurityCardManager.getInsecureSettingCards ();
        LogHelper.log ("SECURITY ADVISER", 3, "FrgRiskSetting : InsecureSetting count " + cardInfoList.size ());
        // size() of a List is never negative, so the items are cleared whenever the adapter
        // exists.
        if (adapter != null && cardInfoList.size () >= 0) {
            adapter.items.clear ();
        }
        if (adapter != null && cardInfoList.size () == 0) {
            if (emptyView != null) {
                emptyView.setVisibility (View.VISIBLE);
            }
        } else {
            if (adapter != null) {
                if (emptyView != null) {
                    emptyView.setVisibility (View.GONE);
                }
                // The raw cast requires getInsecureSettingCards to return an ArrayList; any other
                // List type throws ClassCastException here.
                adapter.items.addAll ((ArrayList) cardInfoList);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged ();
            LogHelper.log ("SECURITY ADVISER", 1, "RiskSetting count" + adapter.getItemCount ());
        }
        ApplicationManager.getInstance ().notifyEvent (39, SecurityAdviserUtil.getSecurityAdviserMenuItem (), 98);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView ();
        // The adapter is kept, so a refreshList after this still rebuilds the items and skips only
        // the empty view.
        recyclerView = null;
        emptyView = null;
    }

    @Override
    public void onStart() {
        super.onStart ();
        // The first onStart finds the flag false, so the registration made in onCreate2 is not
        // added a second time.
        if (notifierRemoved) {
            notifierRemoved = false;
            ApplicationManager.getInstance ().addNotifier (10, this, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop ();
        // Removed so that no notifier-10 events are handled while the fragment is stopped.
        ApplicationManager.getInstance ().removeNotifier (10, this, 0);
        notifierRemoved = true;
    }

    @Override
    public int handle(int event, Object o) {
        switch (event) {
            case 56:
                LogHelper.log ("SECURITY ADVISER", 3, "UPDATE UI event received");
                if (o instanceof ResultPayload) {
                    ResultPayload result = (ResultPayload) o;
                    if (result.getCode () == 6) {
                        Bundle bundle = result.getExtras ();
                        if (bundle != null) {
                            int id = bundle.getInt ("id");
                            boolean isSecure = bundle.getBoolean ("isSecure", true);
                            if (id == 4) {
                                LogHelper.log ("SECURITY ADVISER", 1, "Risk Setting :Bluetooth event received");
                                handler.post (new RefreshItemRunnable (this, isSecure));
                                // Posted after RefreshItemRunnable, so the list is redrawn on the
                                // handler's looper once the card has changed. The count logged
                                // below is the count before that change.
                                handler.post (new Runnable () {
                                    @Override
                                    public void run () {
                                        adapter.notifyDataSetChanged ();
                                    }
                                });
                                // adapter is used here without a null check, and the posted tasks
                                // have not run yet.
                                LogHelper.log ("SECURITY ADVISER", 3, "RiskSetting count Update_all " + adapter.getItemCount ());
                                ApplicationManager.getInstance ().notifyEvent (39, SecurityAdviserUtil.getSecurityAdviserMenuItem (), 98);
                            } else if (id == 3) {
                                LogHelper.log ("SECURITY ADVISER", 1, "WiFi isSecure " + isSecure);
                                if (isSecure) {
                                    handler.post (new EmptyViewUpdateTask (this));
                                } else {
                                    // The card is built on the calling thread; only the list
                                    // change is posted to the handler.
                                    CardInfo card = SecurityCardManager.createSecurityCardWithButton (id);
                                    handler.post (new AddItemRunnable (this, card));
                                }
                                LogHelper.log ("SECURITY ADVISER", 3, "RiskSetting count Update_all wifi " + adapter.getItemCount ());
                                ApplicationManager.getInstance ().notifyEvent (39, SecurityAdviserUtil.getSecurityAdviserMenuItem (), 98);
                            }
                        }
                    }
                }
                break;
        }
        return 2;
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter parent, int position, View view, SettingsItem item, SettingViewHolder holder) {

    }


}

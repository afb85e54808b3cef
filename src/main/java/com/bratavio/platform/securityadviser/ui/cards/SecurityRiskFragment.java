/*
 * Shows the secure-setting cards from SecurityCardManager in a RecyclerView and keeps the list
 * current. onCreate builds the adapter, subscribes to notifications and fills the list, and
 * onCreateView wires the RecyclerView and the blank view. refreshList rebuilds the items from
 * SecurityCardManager. handle turns notification payloads into Runnables posted to the fragment's
 * Handler, so list changes are made outside the notification call. A pause marks the list stale so
 * that the next resume reloads it.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.settings.ItemClickListener;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SpannableTextItem;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.lib.logging.LogHelper;

import java.util.List;

public class SecurityRiskFragment extends SettingsFragment implements Handler2, ItemClickListener {
	/**
	 * Created with the fragment, so posted Runnables run on the looper of the thread that
	 * constructed it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Package-private so that BluetoothEventRunnable can add and remove items directly.
	 */
	SettingsListAdapter adapter;
	/**
	 * Set in onCreateView and nulled in onDestroyView, so refreshList checks it before each use.
	 */
	View blankView;
	// Set while paused so the list is reloaded on the next resume.
	private boolean pendingRefresh = false;

	@Override
	public String getAnalyticsName() {
		return "Security Adviser:" + getStringRes(SecurityAdviserStrings.ga_subtitle_sa_secure);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((BaseActionBarActivity)getActivity()).setTitle(getStringRes(SecurityAdviserStrings.subtitle_sa_secure));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(SecurityAdviserLayouts.frg_risk_setting, container, false);

		RecyclerView record_view = (RecyclerView) view.findViewById(ViewIds.lv_risk);
		record_view.setLayoutManager(new LinearLayoutManager(getActivity()));
		record_view.setHasFixedSize(true);
		record_view.addItemDecoration(new DividerItemDecoration(getActivity(), false));
		blankView = view.findViewById(ViewIds.viewBlankSecurityAdviser);
		// Runs again here because blankView has only just been found; the call in onCreate had no
		// blank view whose visibility it could set.
		refreshList();

		// The adapter is attached after refreshList has filled it, and it is the same instance
		// that onCreate created.
		record_view.setAdapter(adapter);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new SettingsListAdapter();
		adapter.setOnItemClickListener(this);
		// Paired with removeNotifier in onDestroy, which passes the same arguments.
		ApplicationManager.getInstance().addNotifier(10, this, 0);
		// The adapter is built first because refreshList uses it without a null check when cards
		// exist.
		refreshList();
	}

	@Override
	public void onSettingItemClick(SettingsListAdapter parent, int position, View itemView, SettingsItem item, SettingViewHolder holder) {

	}

	/**
	 * Rebuilds the list from SecurityCardManager's current cards, for example with two cards:
	 * clear, hide the blank view, then add two SpannableTextItems. With zero cards it clears,
	 * shows the blank view and notifies, and the loop adds nothing. adapter must already exist.
	 */
	final void refreshList() {

		List<CardInfo> cards = SecurityCardManager.getSecureSettingCards();
		if(cards.size() > 0) {
			adapter.clearItems();
			if (blankView != null)
				blankView.setVisibility(View.GONE);
		}
		// Only this branch calls notifyDataSetChanged, since no addItem call follows it.
		if(adapter != null && cards.size() == 0 )
		{
			adapter.clearItems();
			if ( blankView!= null)
			{
				blankView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}

		CardInfo card;
		for(int i = 0; i < cards.size(); i++)
		{
			card = cards.get(i);
			adapter.addItem(new SpannableTextItem(card.cardId, card.title, new SpannableString(card.message)));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same arguments as addNotifier in onCreate, so handle stops being called once
		// the fragment is destroyed.
		ApplicationManager.getInstance().removeNotifier(10, this, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause is the only place that sets the flag, so the resume right after creation skips
		// the reload.
		if (pendingRefresh) {
			pendingRefresh = false;
			// Posted rather than called, so the reload runs after onResume has returned.
			handler.post(new RefreshRunnable(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pendingRefresh = true;
	}

	/**
	 * Acts only on feature 56 carrying a ResultPayload with code 6 and non-null extras. Extras
	 * "id" picks the task and "isSecure" (default true) picks its direction. All other input is
	 * ignored, and 2 is returned in every case.
	 */
	@Override
	public int handle(int featureId, Object object) {

		switch(featureId){

			case 56:
				if (object instanceof ResultPayload){
					ResultPayload payload = (ResultPayload)object;

					if (payload.getCode() == 6) {
						Bundle extras = payload.getExtras();
						if (extras != null) {
							// Bundle.getInt returns 0 for a missing key, so such a payload matches
							// neither branch and is dropped.
							int custhandler = extras.getInt("id");
							boolean result = extras.getBoolean("isSecure", true);
							if (custhandler == 4) {
								LogHelper.log("SECURITY ADVISER",1,"Secure Setting :Bluetooth event received" + result);
								// result becomes the runnable's enabled flag: isSecure true adds
								// the card for 4, and false removes item 4.
								handler.post(new BluetoothEventRunnable(this, result));
							} else {
								if (custhandler == 3) {
									if (result) {
										// The card is built here, on the notifying thread, and
										// only posting the SummaryNotifier is deferred.
										CardInfo cardInfo = SecurityCardManager.createSecurityCard(3);
										handler.post(new SummaryNotifier(this, cardInfo));
									} else
										handler.post(new OtherEmptyViewUpdateTask(this));
								}
							}
						}
					}
				}
				break;
		}
		return 2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view so that later refreshList calls skip the blank view until
		// onCreateView finds it again.
		blankView = null;
	}
}

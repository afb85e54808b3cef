/*
 * Dashboard card that reports whether installing apps from unknown sources is allowed and links to
 * the matching system setting. onCreateView finds the views and hooks up clicks and the card
 * animation. updateState reads the setting when the view is created and on every resume: when it
 * is off, the card shows its secure text, hides the button and closes itself; when it is on, it
 * shows the warning text and the action button. Pressing the button opens the settings intent from
 * SecurityCardManager, sends an analytics event and re-checks the setting.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

public class UnknownAppCardFragment extends DashboardCard implements View.OnClickListener
{
	/**
	 * Set in onCreateView and nulled in onDestroyView, and the setters use them without checks, so
	 * updateState and the setters may run only while the view exists.
	 */
	private TextView actionDescView;
	private TextView titleView;
	private TextView stateView;
	private Button actionButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(SecurityAdviserLayouts.frg_promotional_card, container, false);

		ImageView closeView = (ImageView) view.findViewById(ViewIds.ivClose);
		ImageView summaryView = (ImageView) view.findViewById(ViewIds.ivSummary);
		this.titleView = (TextView) view.findViewById(ViewIds.tvTitle);
		this.stateView = (TextView) view.findViewById(ViewIds.tvState);
		this.actionDescView = (TextView) view.findViewById(ViewIds.tvActionDesc);
		this.actionButton = (Button) view.findViewById(ViewIds.btnAction);
		CardAnimationView cvAnimation = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);

		// All three views share this listener, but onClick reacts only to btnAction.
		closeView.setOnClickListener(this);
		summaryView.setOnClickListener(this);
		this.actionButton.setOnClickListener(this);

		cvAnimation.setAnimationCategory(getAnimationCategory(), 3, false);
		cvAnimation.setAnimationCompletedListener(this, 0L);
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);
		LogHelper.log("SECURITY ADVISER",3,"UnknownAppResourcesCardCreating");
		setTitleText(SecurityAdviserStrings.card_title_sa);
		// Checks the setting before the card is shown; if installs from unknown sources are
		// already off, the card closes straight away.
		updateState();
		setPage(3);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-checks when the user returns, for example from the settings screen that
		// onActionClicked opened, so the card shows the setting's new value.
		updateState();
	}

	@Override
	public void onClosing()
	{
	}

	@Override
	public void onConfigClicked()
	{
		// Opens the full ScrSecurityAdviser screen from this card's configuration action.
		Intent intent = new Intent(getActivity(), ScrSecurityAdviser.class);
		getActivity().startActivity(intent);
	}

	@Override
	public int getCardId()
	{
		return 62;
	}

	@Override
	public int getAnimationCategory()
	{
		return 6;
	}

	@Override
	public String getAnalyticsName()
	{
		return "Security Adviser:" + getStringRes(SecurityAdviserStrings.ga_sa_unknown_app_card);
	}

	/**
	 * Launches the settings intent for 2 only when SecurityCardManager returns one; a null intent
	 * skips the launch, but the analytics event and the state checks still run.
	 */
	public void onActionClicked()
	{
		Intent intent = SecurityCardManager.getSettingsIntent(2);
		if (intent != null)
		{
			getActivity().startActivity(intent);
		}

		GoogleAnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getStringRes(SecurityAdviserStrings.ga_sa_unknown_app_card)
				+ " " + getStringRes(SecurityAdviserStrings.ga_subtitle_sa_action_taken), null);
		// startActivity does not wait for the user, so the setting usually still has its old value
		// here; onResume checks it again after the user comes back.
		updateState();
		boolean isUnknownSourcesEnabled = SystemSettingsHelper.isInstallFromUnknownSourcesEnabled(ApplicationManager.getAppContext());
		if(!isUnknownSourcesEnabled)
		{
			notifyCardOpened();
			closeCard();

		}
	}

	/**
	 * Off: the "off" state text, the secure description and a hidden button, then the card closes.
	 * On: the warning description and the button label, and setButtonText makes the button visible
	 * again if an earlier check hid it.
	 */
	private void updateState()
	{
		Boolean isUnKnownAppInstalledFlag = SystemSettingsHelper.isInstallFromUnknownSourcesEnabled(ApplicationManager.getAppContext());
		if(!isUnKnownAppInstalledFlag)
		{
			setStateText(SecurityAdviserStrings.phone_card_sa_unknown_app_resources_off);
			setActionDescText(SecurityAdviserStrings.phone_msg_sa_unknown_app_resources_info_secure);
			setButtonVisible(false);
			notifyCardOpened();
			closeCard();

		}
		else
		{
			setStateText(SecurityAdviserStrings.phone_card_sa_unknown_app_resources_on);
			setActionDescText(SecurityAdviserStrings.phone_msg_sa_unknown_app_resources_info);
			setButtonText(SecurityAdviserStrings.phone_button_sa_unknown_app_resources);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ViewIds.btnAction)
		{
			onActionClicked();
		}
	}

	public void setTitleText(int resId)
	{
		// -1 means no text, and the title keeps whatever it showed before.
		if (resId != -1) {
			titleView.setText(resId);
		}
	}

	public void setStateText(int resId)
	{
		// -1 leaves the state view exactly as it was, whereas setActionDescText hides its view for
		// -1.
		if (resId != -1)
		{
			stateView.setText(resId);
			stateView.setVisibility(View.VISIBLE);
		}
	}

	public void setActionDescText(int resId)
	{
		if (resId != -1)
		{
			actionDescView.setText(resId);
			actionDescView.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE also drops the description's space from the layout.
			actionDescView.setVisibility(View.GONE);
		}
	}

	public void setButtonText(int resId)
	{
		if (resId != -1)
		{
			actionButton.setText(resId);
			actionButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE hides the button but keeps its space, so the card's layout does not shift.
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setButtonVisible(boolean visible)
	{
		if (visible) {
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView view)
	{
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Dropped so the fragment holds no destroyed views; onCreateView must set them again
		// before updateState or any setter runs.
		this.titleView = null;
		this.stateView = null;
		this.actionDescView = null;
		this.actionButton = null;
	}
}

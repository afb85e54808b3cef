/*
 * Dashboard card that reports the antivirus SD card scan result, or the quarantined-files state
 * when the stored SD card flag is off. onCreate2 reads the stored scan result once, and
 * onCreateView binds the views. Each onResume re-reads the KEY_IS_SD_CARD flag and fills the views
 * through one of the two show methods. onConfigClicked opens ScanUi with a fragment chosen from
 * the same flag and the stored result. onDestroyView clears every view field, so the show methods
 * only work between onCreateView and onDestroyView.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

public class AvSdCardFragment extends DashboardCard implements View.OnClickListener
{

	/**
	 * Read only in onCreate2, so a result stored later is not seen until the card is created
	 * again; 2 and 3 get their own branches in showSdCardScanResult, and every other value shows
	 * the no-threats text.
	 */
	private int scanResult;

	private TextView resultView;
	private TextView stateView;
	private TextView actionFaqView;
	private TextView subTextView;
	private TextView titleView;
	private TextView actionDesc1View;
	/**
	 * Both show methods set its animation category, and this card is registered as its completion
	 * listener.
	 */
	private CardAnimationView animationView12;

	@Override
	public int getCardId()
	{
		return 66;
	}

	@Override
	public int getAnimationCategory()
	{
		// Matches the first argument that both show methods pass to setAnimationCategory.
		return 6;
	}

	@Override
	public String getAnalyticsName()
	{
		// The resource string is appended with no separator after "Anti Virus".
		return "Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_card_sdcard);
	}

	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);
		// A missing key yields 0, which falls to the default no-threats branch.
		scanResult = SecurePrefs.getInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SD_CARD_SCAN_RESULT", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(ScanLayouts.frg_av_card_sd_card, container, false);

		//{{ Card title view
		titleView = (TextView) view.findViewById(ViewIds.tvTitle);
		titleView.setText(ResourceUtils.getString(ScanConstants.lbl_anti_virus_card_heading_ui));
		//}}

		stateView = (TextView) view.findViewById(ViewIds.tvState);
		subTextView = (TextView) view.findViewById(ViewIds.tvSubText);
		// Neither show method makes this view visible again, so it stays hidden for the card's
		// lifetime.
		subTextView.setVisibility(View.GONE);

		resultView = (TextView) view.findViewById(ViewIds.tvActionDesc);

		animationView12 = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);
		// onAnimationCompleted below is empty, so completion triggers nothing on this card.
		animationView12.setAnimationCompletedListener(this, 0L);

		actionDesc1View = (TextView) view.findViewById(ViewIds.tvActionDesc1);

		actionFaqView = (TextView) view.findViewById(ViewIds.tvActionFAQ);
		// onClick handles taps here; the view is made visible only for scan result 3.
		actionFaqView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Read on every resume rather than cached, so the card follows the latest mode each time
		// it returns to the foreground.
		boolean isSdCardScan = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_IS_SD_CARD", false);

		if (isSdCardScan == true)
		{
			LogHelper.log("SCANNER", 1, "FrgAVCardSDCard: Show SD card scan result");
			showSdCardScanResult();
		}
		else
		{
			LogHelper.log("SCANNER", 1, "FrgAVCardSDCard: Show quarantine files result");
			showQuarantinedFilesResult();
		}

	}

	@Override
	public void onConfigClicked()
	{
		Intent startVulnerabilityActivity = new Intent(getActivity(), ScanUi.class);

		// setFlags replaces any existing flags, so single-top has to be added afterwards with
		// addFlags.
		startVulnerabilityActivity.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
		startVulnerabilityActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		boolean isSdCardScan = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_IS_SD_CARD", false);
		// For example, flag true and result 3 opens ScanSettingsFragment; result 2, or the flag
		// being false, opens AvThreatDetailsFragment with threat type 2.
		if (isSdCardScan && (scanResult != 2))
		{
			startVulnerabilityActivity.putExtra("EXTRA_FRAGMENT_NAME", ScanSettingsFragment.class.getName());
		}
		else
		{
			startVulnerabilityActivity.putExtra("EXTRA_FRAGMENT_NAME", AvThreatDetailsFragment.class.getName());
			startVulnerabilityActivity.putExtra("TYPE_OF_THREATS_BEING_DISPLAYED", 2);
		}

		getActivity().startActivity(startVulnerabilityActivity);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LogHelper.log("SCANNER", 3, "FrgAVCardSDCard: onDestroyView()");
		// The show methods dereference these fields, so they must not run after this point.
		titleView = null;
		stateView = null;
		subTextView = null;
		resultView = null;
		actionFaqView = null;
		actionDesc1View = null;
		animationView12 = null;
	}

	@Override
	public void onClick(View v)
	{
		// Only actionFaqView registers this card as its click listener here, so the id check picks
		// out FAQ taps.
		if (ViewIds.tvActionFAQ == v.getId())
		{
			UiUtils.makeToast(ResourceUtils.getString(ScanConstants.lbl_av_sd_card_faq_info), Toast.LENGTH_LONG);
			AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
					ResourceUtils.getString(ScanConstants.analytics_av_sd_card_faq_clicked), null);
		}
	}

	private void showSdCardScanResult()
	{
		LogHelper.log("SCANNER", 1, "FrgAVCardSDCard: showSdCardScanResult()");
		stateView.setText(ResourceUtils.getString(ScanConstants.lbl_av_sd_card_card_state_ok));
		LogHelper.log("SCANNER", 1, "FrgAVCardSDCard: showSdCardScanResult() : scanResult: " + scanResult);
		// For example, 3 shows the low state with the FAQ row, 2 shows the OK result, and 1, 0 or
		// any other value shows no threats.
		switch (scanResult)
		{
		case 2:
			resultView.setText(ResourceUtils.getString(ScanConstants.lbl_av_schedule_scd_card_card_result_ok));
			animationView12.setAnimationCategory(6, 2, false);

			break;
		case 3:

			// Only this case changes visibility; the others leave whatever the layout or an
			// earlier showQuarantinedFilesResult set.
			actionDesc1View.setVisibility(View.VISIBLE);
			actionFaqView.setVisibility(View.VISIBLE);
			stateView.setText(ResourceUtils.getString(ScanConstants.lbl_av_sd_card_card_state_low));
			resultView.setText(ResourceUtils.getString(ScanConstants.lbl_av_schedule_scd_card_card_result));
			animationView12.setAnimationCategory(6, 0, false);

			break;
		case 1:
			resultView.setText(ResourceUtils.getString(ScanConstants.lbl_av_schedule_scd_card_card_result_no_threats));
			animationView12.setAnimationCategory(6, 2, false);

			break;
		default:
			resultView.setText(ResourceUtils.getString(ScanConstants.lbl_av_schedule_scd_card_card_result_no_threats));
			animationView12.setAnimationCategory(6, 2, false);

			break;
		}
	}

	private void showQuarantinedFilesResult()
	{

		LogHelper.log("SCANNER", 1, "FrgAVCardSDCard: showFileQuarantinedResult()");
		animationView12.setAnimationCategory(6, 2, false);

		// INVISIBLE rather than GONE keeps the space of both rows in the layout.
		actionDesc1View.setVisibility(View.INVISIBLE);
		actionFaqView.setVisibility(View.INVISIBLE);
		stateView.setText(ResourceUtils.getString(ScanConstants.lbl_quarantine_file_card_state));
		resultView.setText(ResourceUtils.getString(ScanConstants.lbl_quarantine_file_card_result));
	}

	@Override
	public void notifyCardOpened()
	{
		super.notifyCardOpened();
	}

	@Override
	public void onAnimationCompleted(CardAnimationView cardAnimationView)
	{
	}


	@Override
	public void onClosing()
	{
		super.onClosing();
		LogHelper.log("SCANNER", 1, "FrgAVCardSDCard: onPreClose()");

		// The notifyCardOpened override only forwards to super, so closing triggers the base
		// class's card-opened handling.
		notifyCardOpened();
	}

}

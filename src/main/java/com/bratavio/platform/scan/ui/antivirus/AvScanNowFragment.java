/*
 * Runs an antivirus scan through AntivirusSdk and shows its progress, result and threats on one
 * card. onCreate2 reads the scan type and the launched-from-recents flag from the arguments and
 * intent. onCreateView then either rebuilds the result card from the scan state that onDestroy
 * saved in SecurePrefs, or starts a fresh scan that a ScanNowProgressPoller drives through
 * updateScanProgress on a main-looper Handler. onScanComplete reloads the unresolved threats and
 * lets the user page through them with the arrows, then uninstall, disable or ignore each one.
 * Most handlers share scanState, threatIndex, unresolvedThreats, currentThreat, hasThreats and
 * scanFinished, so changing how one of them is set affects how the action button behaves.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.utils.common.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.scan.ScanColorResources;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ScanViewIds;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.ui.ScanHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.views.AnimationListener;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ScanProgress;
import com.bratavio.sdk.antivirus.ThreatEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that runs an Anti Virus scan and shows its progress and results
 */
public class AvScanNowFragment extends BaseFragment implements View.OnClickListener, Handler2, AnimationListener
{
	private TextView actionDescView;
	private TextView timeView;
	private TextView fileCountView;
	private TextView titleView;
	private TextView stateView;
	private TextView subTextView;
	private CheckBox doNotShowCheckBox;
	private Button actionButton = null;
	private Button secondaryButton = null;
	private ApplicationThreat currentThreat;
	/**
	 * Rebuilt by loadUnresolvedThreats on each onScanComplete; threatIndex indexes into it and the
	 * arrow handlers clamp it to 0..size-1.
	 */
	private ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> unresolvedThreats;
	private int threatIndex = 0;
	private ViewGroup threatDetailsView;
	private TextView threatTitleView;
	private TextView threatDescriptionView;
	private TextView threatDescriptionView2;
	private ImageView threatIcon;
	private ImageView leftArrow;
	private ImageView rightArrow;
	FrameLayout adContainer;
	private BaseAd bannerAd;
	private BaseAd interstitialAd;
	/**
	 * Set by updateScanProgress once a progress report counts at least one threat and never
	 * cleared; it gates the interstitial on Done and on back press.
	 */
	private boolean hasThreats;
	/**
	 * Set only in the no-threats branch of onScanComplete; while false the action button acts as
	 * Cancel or Uninstall instead of Done.
	 */
	private boolean scanFinished = false;
	private int scanType;
	/**
	 * Its ordinal is written to SecurePrefs in onDestroy and read back in onCreateView when the
	 * screen is relaunched from recents.
	 */
	private ScanState scanState;
	/**
	 * Package last sent to the app info or uninstall screen; onActivityResult reads it for request
	 * code 4.
	 */
	private String packageName;
	private CardAnimationView animationView;
	/**
	 * Stays false when there are no arguments, so onCreateView then always starts a new scan.
	 */
	private boolean launchedFromRecents;


	@Override
	public String getAnalyticsName()
	{
		// Concatenates the fixed prefix and the resource string with no separator between them.
		return "Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_scan_now);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(ScanConstants.lbl_av_title));
	}

	/**
	 * Called when a fragment is being initially created
	 * Do initialization here
	 */
	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);

		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreate()");

		// Restored instance: remove this fragment and close the host activity
		if (savedInstanceState != null)
		{
			// The return sits inside the try, so if removing the fragment or finishing throws, the
			// method goes on to read the arguments as usual.
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreate(): savedInstanceState not null, so exit");
			try
			{
				getActivity().getSupportFragmentManager().beginTransaction().remove(AvScanNowFragment.this).commit();
				getActivity().finish();
				return;
			}
			catch (Exception e)
			{
				LogHelper.logException("SCANNER", 1, "FrgAVScanNow: onCreate()", e);
			}
		}

		final Bundle extras = getArguments();
		if (extras == null)
		{
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreate() : bundle = null");
		}
		else
		{
			// Defaults to 2 when the extra is missing; startScan passes 2 straight to the SDK and
			// replaces any other value with ScanUiHelper.getAddCardMode().
			this.scanType = extras.getInt("EXTRA_SCAN_TYPE", 2);
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreate() : Scan type: " + scanType);
			// Writes into the arguments bundle itself, so anything that reads these arguments
			// later sees this parent value.
			extras.putString("EXTRA_PARENT", "QUICK_SCAN_PARENT");
			// True only if the host activity's intent has FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
			// onCreateView needs this before it decides between restoring and scanning.
			launchedFromRecents = (((getActivity().getIntent().getFlags()) & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0);
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreate() : isLaunchedFromRecents: " + launchedFromRecents);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
										Bundle savedInstanceState)
	{

		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreateView()");
		final View rootView = inflater.inflate(ScanLayouts.frg_av_scan_card, container, false);
		timeView = (TextView) rootView.findViewById(ScanViewIds.tvTime);
		fileCountView = (TextView) rootView.findViewById(ScanViewIds.tvFileCount);
		titleView = (TextView) rootView.findViewById(ScanViewIds.tvTitle);
		stateView = (TextView) rootView.findViewById(ScanViewIds.tvState);
		subTextView = (TextView) rootView.findViewById(ScanViewIds.tvSubText);
		actionDescView = (TextView) rootView.findViewById(ScanViewIds.tvActionDesc);

		//do not show check box will be visible when a PUA or adware threat is shown
		doNotShowCheckBox = (CheckBox) rootView.findViewById(ScanViewIds.cbDoNotShow);
		// INVISIBLE rather than GONE keeps the checkbox's space in the layout; updateVirusList
		// makes it visible for threat kinds 2 and 3.
		doNotShowCheckBox.setVisibility(View.INVISIBLE);
		doNotShowCheckBox.setOnClickListener(this);

		actionButton = (Button) rootView.findViewById(ScanViewIds.btnAction);
		// The starting colour follows ScanHelper.getCardState(); progress and result updates later
		// recolour the button.
		actionButton.setTextColor(ResourceUtils.getColor(ScanHelper.getCardState()));
		actionButton.setOnClickListener(this);

		// secondaryButton is the Ignore button
		secondaryButton = (Button) rootView.findViewById(ScanViewIds.btnAction2);
		secondaryButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_good));
		secondaryButton.setOnClickListener(this);
		// Hidden until updateVirusList shows it for threat kinds 2 and 3.
		secondaryButton.setVisibility(View.GONE);

		final int cardState = ScanUtil.getVirusProtectionStatus();

		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onCreateView() : card state: " + cardState);

		animationView = (CardAnimationView) rootView.findViewById(ScanViewIds.cvAnimation);
		// The initial animation state comes from the current virus protection status;
		// onScanComplete sets it again with the final card state.
		animationView.setAnimationCategory(6, cardState, false);

		threatDetailsView = (ViewGroup) rootView.findViewById(ScanViewIds.frg_av_threat_details);
		threatDetailsView.setVisibility(View.GONE);
		threatTitleView = (TextView) rootView.findViewById(ScanViewIds.tvTDTitle);
		threatDescriptionView = (TextView) rootView.findViewById(ScanViewIds.tvTDDescription);
		threatDescriptionView2 = (TextView) rootView.findViewById(ScanViewIds.tvTDDescription2);
		threatIcon = (ImageView)rootView.findViewById(ScanViewIds.ivTDIcon);
		leftArrow = (ImageView)rootView.findViewById(ScanViewIds.ivTDLeftArrow);
		leftArrow.setOnClickListener(this);
		rightArrow = (ImageView)rootView.findViewById(ScanViewIds.ivTDRightArrow);
		rightArrow.setOnClickListener(this);

		adContainer = (FrameLayout) rootView.findViewById(ScanViewIds.flAds);
		// Ads are set up before the scan starts; onScanComplete hides the container and destroys
		// the banner.
		setupAds();
		// A stored value of 0, which is also the default when nothing is stored, always leads to a
		// fresh scan.
		int state  = SecurePrefs.getInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_AV_SCAN_STATE", 0);
		// The stored value is the ordinal that onDestroy saved, used as an index into
		// ScanState.values(); for example, a stored 2 restores values()[2] and the result card is
		// rebuilt without scanning.
		if(launchedFromRecents && state != 0)
		{
			final ScanState[] scanStates = ScanState.values();
			scanState = (scanStates == null) ? ScanState.scanning : scanStates[state];
			// Rebuilds the result card from whatever ScanUiHelper currently holds, with no SDK
			// scan started.
			onScanComplete();
		}
		else
		{
			// onScanInit must come before startScan: it sets scanState to scanning, and
			// formatElapsedTime picks its formula from that state.
			animationView.startAnimation();
			onScanInit();
			startScan();
		}
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onResume()");
		// Paired with pause() in onPause; the banner exists only when setupAds created it.
		if (bannerAd != null)
		{
			bannerAd.resume();
		}
	}

	@Override
	protected void onConfigurationUpdated(Configuration newConfig)
	{
		super.onConfigurationUpdated(newConfig);
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onLanguageChanged()");
	}

	@Override
	public void onAnimationCompleted(CardAnimationView cardView)
	{
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onAnimationCompleted()");
	}

	@Override
	public void onClick(View v)
	{
		// The action button has three roles, checked in order: Done once scanFinished is set,
		// Uninstall or Disable after the scan has completed or been interrupted, and Cancel while
		// scanning.
		if (v.getId() == ScanViewIds.btnAction)
		{
			if (scanFinished)
			{
				LogHelper.log("SCANNER", 1, "FrgAVScanNow: onclick() : Done button clicked");
				try
				{
					// The interstitial is only shown if a threat was reported during progress;
					// finish() runs either way.
					if(hasThreats && interstitialAd != null)
					{
						interstitialAd.show();
					}
					getActivity().finish();
				}
				catch (Exception e)
				{
					LogHelper.logException("SCANNER", 5, "FrgAVScanNow: onClick()", e);
				}
			}
			else if(scanState == ScanState.scanning_completed ||  scanState == ScanState.scanning_interupted)
			{
				LogHelper.log("SCANNER", 1, "FrgAVScanNow: onclick() : Uninstall button clicked");
				if (currentThreat != null)
				{
					// updateVirusList marks an entry checked when the threat's sourceDir is a
					// system path; such apps go to the app info screen to be disabled instead of
					// being uninstalled.
					if (unresolvedThreats.get(threatIndex).isChecked())
					{
						LogHelper.log("SCANNER", 1, "FrgAVScanNow: onclick() : System App so launch app info");
						showAppInfo(currentThreat.packageName);
					}
					else
					{
						final String appPkg = currentThreat.packageName;
						if (!StringUtils.isBlank(appPkg))
						{
							LogHelper.log("SCANNER", 1, "FrgAVScanNow: onclick() : Uninstall button clicked for : " + appPkg);
							showAppUninstallation(appPkg);
						}
					}
				}
			}
			else
			{
				LogHelper.log("SCANNER", 1, "FrgAVScanNow: onclick() : Cancel button clicked");
				// The SDK interrupt runs on a new thread so the click handler does not block. The
				// state changes at once, so the next click takes the Uninstall branch, and
				// onScanComplete shows the interrupted title.
				new Thread(new ScanInterruptRunnable()).start();
				scanState = ScanState.scanning_interupted;
			}
		}
		else if (v.getId() == ScanViewIds.btnAction2)
		{
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onClick() : Ignore button Clicked : Do not report: "+doNotShowCheckBox.isChecked());
			// Also returns when threatIndex is past the end of the list; with a null list the
			// check is skipped.
			if (unresolvedThreats != null &&  threatIndex >= unresolvedThreats.size()) return; //for safe condition
			// The threat is dropped from the list only when ignoreThreat succeeds. onScanComplete
			// then reloads the list from ScanUiHelper and shows the first remaining threat from
			// index 0.
			if(AntivirusSdk.ignoreThreat(currentThreat.packageName, doNotShowCheckBox.isChecked()))
			{
				final String label = doNotShowCheckBox.isChecked() ? ResourceUtils.getString(ScanConstants.analytics_av_scan_now_threat_white_listed) : ResourceUtils.getString(ScanConstants.analytics_av_scan_now_threat_ignored);
				AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", label, null);
				doNotShowCheckBox.setChecked(false);
				// The index is reset to 0 because onScanComplete rebuilds the list from
				// ScanUiHelper and starts again from the first entry.
				unresolvedThreats.remove(threatIndex);
				threatIndex = 0;
				// The notification with id 29002 is removed first and then shown again with an
				// empty string.
				ScanUiHelper.removeNotification2(29002);
				ScanUiHelper.showNotification3("", 29002);
				onScanComplete();
			}
		}
		else if (v.getId() == ScanViewIds.cbDoNotShow)
		{
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onClick() : Do not report clicked : checked: " + doNotShowCheckBox.isChecked());
			// When the box is checked, Uninstall is disabled and greyed out and Ignore is
			// highlighted. Unchecking enables Uninstall again and resets only its colour.
			secondaryButton.setEnabled(true);
			actionButton.setEnabled(!doNotShowCheckBox.isChecked());
			if (doNotShowCheckBox.isChecked()) {
				secondaryButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
				actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_disable_action_button_color));
			}
			else {
				actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
			}
		}
		else if(v.getId() == ScanViewIds.ivTDLeftArrow)
		{
			// Example: going left from index 1 gives 0, so the left arrow hides and the right
			// arrow stays visible; values below 0 are clamped back to 0.
			--threatIndex;
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
			if(threatIndex <= 0)
			{
				leftArrow.setVisibility(View.INVISIBLE);
				threatIndex = 0;
			}
			updateVirusList();
		}
		else if(v.getId() == ScanViewIds.ivTDRightArrow)
		{
			// Example with 3 threats: going right from index 1 gives 2, which reaches size-1, so
			// the right arrow hides and the index is clamped to 2.
			++threatIndex;
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
			if(threatIndex >= unresolvedThreats.size()-1)
			{
				rightArrow.setVisibility(View.INVISIBLE);
				threatIndex = unresolvedThreats.size() - 1;
			}
			updateVirusList();
		}
	}

	/**
	* Opens the app info screen of the given application
	* @param packageName package name of the application
	*/
	private void showAppInfo(final String packageName)
	{
		// packageName is stored so that onActivityResult, on request code 4, can check whether the
		// user disabled this app.
		launchAppInfoScreen(packageName);
		ScanUiHelper.showDelayedToast(ResourceUtils.getString(ScanConstants.lbl_av_tap_disable));
		this.packageName = packageName;
	}

	/**
	 * Event 25 posts a ResetPortsRunnable onto the UI thread and returns 2; every other event
	 * returns 3 and is ignored.
	 */
	@Override
	public int handle(int eventId, Object data) {
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: eventNotify()");
		int retValue;
		switch (eventId) {
			case 25:
				LogHelper.log("SCANNER", 1, "FrgAVScanNow: eventNotify() : APPLICATION_UNINSTALLED");
				getActivity().runOnUiThread(new ResetPortsRunnable(this));
				retValue = 2;
				break;
			default:
				retValue = 3;
				break;
		}
		return retValue;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onDestroy()");
		if (bannerAd != null)
		{
			bannerAd.destroy();
			bannerAd = null;
		}
		// Undoes the addNotifier(17) that onScanComplete makes when threats are present.
		ApplicationManager.getInstance().removeNotifier(17, this, 0);
		if (scanState != null) {
			// Saves the last state so a relaunch from recents can rebuild the result card instead
			// of scanning again.
			SecurePrefs.putInt(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_AV_SCAN_STATE", scanState.ordinal());
		}
	}

	public void onScanInit()
	{
        LogHelper.log("SCANNER", 3, "FrgAVScanNow:  onScanInit");
		// Both branches set the scanning state; only the log differs
		if(AntivirusSdk.getScanStatus() == 10 && AntivirusSdk.getScanStatus() != 40)
		{
			scanState = ScanState.scanning;
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: IDLE");
		}
		else
		{
			scanState = ScanState.scanning;
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: ! IDLE already scanning");
		}
	}

	public void startScan()
	{
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: startScan()");
		try
		{
			// Example: scanType 2 starts a type-2 scan; any other value is replaced by the card
			// mode from ScanUiHelper.
			int type = (scanType == 2) ? scanType :  ScanUiHelper.getAddCardMode();
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: startScan() : scanType : " + type);
			AntivirusSdk.startScan(type, 0, false);
			// The handler is created on the activity's main looper the first time only, so the
			// poller can post UI work to it.
			if (uiHandler == null)
			{
				uiHandler = new Handler(getActivity().getMainLooper());
			}
			// The first poll runs at once on the calling thread, right after the SDK scan is
			// started.
			scanProgressRunnable.run();
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "startScan()", e);
		}
	}

	Handler uiHandler;

	/**
	 * Poller that updates the scan progress on the card
	 */
	Runnable scanProgressRunnable = new ScanNowProgressPoller(this);

	/**
	 * Returns true while the scan is still running (percentage below 100) and false for null
	 * progress or 100%. For example, 99 gives true and 100 gives false. If updating the views
	 * throws, the error is logged and the return still depends only on the percentage.
	 */
	boolean updateScanProgress(ScanProgress progress)
	{
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: startScan()" + progress);
		boolean isScanning = false;
		if (progress != null)
		{
			final int scanPercentage = progress.scanPercentage;
			try
			{
				final String filePath = progress.fileBeingScan;
				final String time = formatElapsedTime(progress);
				final int count = progress.fileCount;
				final int threatCount = progress.applicationThreatCount;
				// The count is the fileCount from the progress, put into the localized count
				// template.
				final String threatFileFolderstring = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_files_count), count);
				stateView.setText(scanPercentage + "%");
				subTextView.setText(filePath);
				timeView.setText(time);
				fileCountView.setText(threatFileFolderstring);
				// hasThreats is set once any threat is seen and never cleared. It gates the
				// interstitial on Done and in handleBackPress.
				if (threatCount >= 1)
				{
					hasThreats = true;
					actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
					secondaryButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
					animationView.setStateImmediately(0);
					final String threatDescription = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_threats_found), threatCount);
					actionDescView.setText(threatDescription);
				}
			}
			catch (Exception e)
			{
				LogHelper.logException("SCANNER", 5, "FrgAVScanNow: updateScanProgress()", e);
			}
			isScanning = (scanPercentage < 100);
		}
		return isScanning;
	}

	/**
	 * While scanning: now minus scanStartTime, minus totalBytes, minus (now minus bytesScanned) if
	 * bytesScanned is nonzero. In any other state: scanEndTime minus scanStartTime minus
	 * totalBytes. Example: start 0, end 65000, totalBytes 0 gives 65000; negative results become
	 * 0, and adding 1000 gives 66000 ms before DateTimeUtils splits it into three two-digit
	 * fields.
	 */
	private String formatElapsedTime(ScanProgress progress)
	{
		final long current = System.currentTimeMillis();
		long elapsedTime;
		if (scanState != ScanState.scanning)
		{
			elapsedTime = (progress.scanEndTime - progress.scanStartTime) - progress.totalBytes;
		}
		else
		{
			long totalDuration = progress.bytesScanned != 0 ? current - progress.bytesScanned : 0;
			elapsedTime = (current - progress.scanStartTime) - progress.totalBytes - totalDuration;
		}
		long time = (elapsedTime >= 0) ? elapsedTime : 0;
		time += 1000;
		return String.format("%02d:%02d:%02d", DateTimeUtils.hourOfDay(time), DateTimeUtils.minuteOfHour(time), DateTimeUtils.secondOfMinute(time));
	}

	/**
	 * Reloads the threats and hides the ads first, then resets threatIndex so that updateVirusList
	 * starts at the first threat.
	 */
	final void onScanComplete()
	{
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onScanComplete()");
		loadUnresolvedThreats();
		hideAds();
		threatIndex = 0;
		int size = unresolvedThreats.size();
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onScanComplete(): unresolved threat count: " + size);
		// A scan that finished normally gives 2 when there are no unresolved threats and no
		// ScanUiHelper items, and 0 otherwise. An interrupted scan, or SDK status 30, uses
		// computeCardState instead. Example: a normal finish with 0 threats and 0 items gives 2.
		final int cardState = (AntivirusSdk.getScanStatus() != 30 && scanState != ScanState.scanning_interupted) ? (size < 1 && ScanUiHelper.getItemCount() <= 0 )? 2 : 0 : computeCardState();
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: onScanComplete() : Card status: " + cardState);
		animationView.setAnimationCategory(6, cardState, false);
		timeView.setVisibility(View.GONE);
		fileCountView.setVisibility(View.GONE);
		subTextView.setText("");
		actionDescView.setVisibility(View.GONE);
		// Only the normal path moves scanState to scanning_completed; the interrupted path keeps
		// its current state.
		if(AntivirusSdk.getScanStatus() != 30 && scanState != ScanState.scanning_interupted)
		{
			scanState = ScanState.scanning_completed;
			titleView.setText(ResourceUtils.getString(ScanConstants.lbl_av_scan_complete));
		}
		else
		{
			titleView.setText(ResourceUtils.getString(ScanConstants.lbl_av_scan_interrupted));
		}
		if (size >= 1)
		{
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onScanComplete() : Threats detected");
			// Registers for event 17 so that handle() receives app-removal events while threats
			// are listed; onDestroy removes it.
			ApplicationManager.getInstance().addNotifier(17, this, 0);
			final String threatCount = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_detect_count), size);
			stateView.setText(threatCount);
			actionButton.setText(ResourceUtils.getString(ScanConstants.btn_av_uninstall));
			actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
			secondaryButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
			threatDetailsView.setVisibility(View.VISIBLE);
			threatDetailsView.setClickable(false);
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
			// With a single threat both arrows are hidden, because there is nothing to page
			// through.
			if(unresolvedThreats.size() <= 1)
			{
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
			}
			updateVirusList();
		}
		else
		{
			LogHelper.log("SCANNER", 1, "FrgAVScanNow: onScanComplete() : No threats detected");
			if ((AntivirusSdk.getScanStatus() == 30 || scanState == ScanState.scanning_interupted))
			{
				if(ScanUiHelper.getItemCount() > 0)
				{
					stateView.setVisibility(View.VISIBLE);
					stateView.setText(ResourceUtils.getString(ScanConstants.lbl_av_status_phone_not_secure));
				}
				else
				{
					stateView.setVisibility(View.GONE);
				}
			}
			actionButton.setText(ScanConstants.lbl_av_done);

			// Marks the action button as 'Done' so that a click closes the screen
			scanFinished = true;
			actionButton.setEnabled(true);

			// Card state 0 uses the low-state colour and 2 uses the good-state colour.
			if (cardState == 0)
			{
				actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
			}
			else
			{
				actionButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_good));
			}
			// This sets the final status text whatever the branch above chose; that branch only
			// decides visibility when the scan was interrupted.
			if(ScanUiHelper.getItemCount() > 0)
			{
				stateView.setText(ResourceUtils.getString(ScanConstants.lbl_av_status_phone_not_secure));
			}
			else
			{
				stateView.setText(ResourceUtils.getString(ScanConstants.lbl_av_status_phone_secure));
			}
			secondaryButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_good));
			secondaryButton.setVisibility(View.GONE);
			doNotShowCheckBox.setVisibility(View.GONE);
			threatDetailsView.setVisibility(View.GONE);
		}
		// Publishes event 39 with a fresh scan card so that other listeners can refresh, with or
		// without threats.
		ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
	}

	/**
	 * Returns 2 only when there are no type-0 threats and no items, background scanning is enabled
	 * and AntiVirusController allows a scan; otherwise it returns 0.
	 */
	private static int computeCardState()
	{
		final int uiThreatCount = ScanUiHelper.getThreatCount(0);
		final int itemCount = ScanUiHelper.getItemCount();
		return (uiThreatCount < 1 && itemCount <= 0 && (AntivirusSettingsController.isBackgroundScanEnabled() && AntiVirusController.canRunScan())) ? 2 : 0;
	}

	/**
	 * Shows the entry at threatIndex and makes its ApplicationThreat the currentThreat that the
	 * button handlers act on. Kinds 2 and 3 show the Ignore button and an unchecked checkbox; any
	 * other kind hides them and keeps the malware description. An out-of-range index or a bad
	 * entry is caught and logged, which can leave the views partly updated.
	 */
	private void updateVirusList()
	{
		com.bratavio.platform.scan.ui.model.ThreatEntry currentThreatEntry;
		final ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> list = unresolvedThreats;
		try
		{
			if (list != null)
			{
				LogHelper.log("SCANNER", 1, "FrgAVScanNow: updateVirusList() : Show  " + threatIndex + "/" + unresolvedThreats.size());
				currentThreatEntry = unresolvedThreats.get(threatIndex);
				currentThreat = (ApplicationThreat) currentThreatEntry.getData();
				String description = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_malware);
				int type = currentThreat.getThreatKind();
				actionButton.setText(ResourceUtils.getString(ScanConstants.btn_av_uninstall));
				if (type == 2 || type == 3)
				{
					if (type == 2) description = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_pua);
					else if (type == 3) description = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_adware);
					currentThreatEntry.setExpanded(true);
					secondaryButton.setVisibility(View.VISIBLE);
					secondaryButton.setEnabled(true);
					secondaryButton.setTextColor(ResourceUtils.getColor(ScanColorResources.card_state_low));
					doNotShowCheckBox.setVisibility(View.VISIBLE);
					doNotShowCheckBox.setChecked(false);
					actionButton.setEnabled(!doNotShowCheckBox.isChecked());
				}
				else
				{
					currentThreatEntry.setExpanded(false);
					actionButton.setEnabled(true);
					secondaryButton.setVisibility(View.GONE);
					secondaryButton.setEnabled(true);
					doNotShowCheckBox.setVisibility(View.INVISIBLE);
					doNotShowCheckBox.setChecked(false);
				}

				// The checked flag is kept on the entry, so onClick later sends this threat to app
				// info (Disable) instead of Uninstall.
				if (ScanUiHelper.isSystemPath(currentThreat.sourceDir))
				{
					LogHelper.log("SCANNER", 1, "FrgAVScanNow: updateVirusList() : System threat");
					currentThreatEntry.setChecked(true);
					actionButton.setText(ScanConstants.btn_av_disable);
				}
				threatIcon.setImageDrawable(AppUtils.getApplicationIcon(getContext(), currentThreat.packageName));
				threatTitleView.setText(currentThreat.appLabel);
				threatDescriptionView.setText(currentThreat.getVirusName());
				threatDescriptionView2.setText(description);
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "FrgAVScanNow: updateVirusList() ", e);
		}
	}

	/**
	 * Keeps only ThreatEntry items for which ScanUiHelper.isExcludedThreat returns true, whose
	 * data is an ApplicationThreat with a non-null package that is still installed, and that is
	 * either not a system app or still enabled. For example, a system app the user has disabled is
	 * dropped. Each entry keeps its position in the source list as its index.
	 */
	private void loadUnresolvedThreats()
	{
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: getUnresolvedThreats()");
		// Clears the old list object before a new one replaces the field.
		if(unresolvedThreats != null)
		{
			unresolvedThreats.clear();
		}
		final List<?> list = ScanUiHelper.getThreatList(1);
		unresolvedThreats = new ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry>();
		if (list != null)
		{
			for (int index = 0; index < list.size(); index++)
			{
				if (list.get(index) instanceof ThreatEntry)
				{
					final Object data = ((ThreatEntry) list.get(index)).toEvent();
					if (ScanUiHelper.isExcludedThreat(data))
					{
						final com.bratavio.platform.scan.ui.model.ThreatEntry entry = new com.bratavio.platform.scan.ui.model.ThreatEntry();
						entry.setSelected(false);
						entry.setIndex(index);
						entry.setData(data);
						final Object object = entry.getData();
						if (object != null && object instanceof ApplicationThreat)
						{
							final ApplicationThreat item = (ApplicationThreat) object;
							if (item.packageName != null &&
								AppUtils.isAppInstalled(ApplicationManager.getAppContext(), item.packageName) &&
								(!AppUtils.isSystemApp(ApplicationManager.getAppContext(), item.packageName) ||
									ScanUiHelper.isApplicationEnabled(ApplicationManager.getAppContext(),item.packageName))
								)
							{
								unresolvedThreats.add(entry);
							}
							else
							{
								LogHelper.log("SCANNER", 1, "FrgAVScanNow: getUnresolvedThreats() : Application threat is uninstalled");
							}
						}
					}
				}
			}
		}
	}

	private void hideAds()
	{
		if (adContainer != null)
		{
			adContainer.setVisibility(View.GONE);
		}
		if (bannerAd != null)
		{
			bannerAd.destroy();
		}
	}

	/**
	 * An active device-admin app is sent to the device admin settings (request 3) and packageName
	 * is not stored. Any other app gets the uninstall screen (request 1) with NO_HISTORY, and the
	 * analytics event is sent even if no intent was built.
	 */
	private void showAppUninstallation(String packageName)
	{
		LogHelper.log("SCANNER", 1, "FrgAVScanNow: showAppUninstallation()");
		if (packageName != null)
		{
			try
			{
				Intent intent = null;
				if (AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName))
				{
					LogHelper.log("SCANNER", 1, "FrgAVScanNow: showAppUninstallation() : Device admin activated : package name: " + packageName);
					intent = UiUtils.getDeviceAdminSettingsIntent(false, null);
					if (intent != null)
						startActivityForResult(intent, 3);
				}
				else
				{
					LogHelper.log("SCANNER", 1, "FrgAVScanNow: showAppUninstallation() : Show uninstall screen : package name: " + packageName);
					this.packageName = packageName;
					intent = UiUtils.getUninstallPackageIntent(packageName, false, Intent.FLAG_ACTIVITY_NO_HISTORY);
					if (intent != null)
						startActivityForResult(intent, 1);
					AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanConstants.analytics_av_scan_now_threat_uninstalled), null);
				}
			}
			catch (Exception e)
			{
				LogHelper.logException("SCANNER", 5, "FrgAVScanNow: showAppUninstallation()", e);
			}
		}
	}

	/**
	 * Request code 4 lets onActivityResult check afterwards whether the app was disabled.
	 */
	public void launchAppInfoScreen(String packageName)
	{
		try
		{
			final Intent intent = UiUtils.getAppDetailsIntent(getContext(), packageName, false, null);
			if (intent != null)
			{
				startActivityForResult(intent, 4);
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("PERMISSION", 5, "FrgAVScanNow: launchAppInfoScreen()", e);
		}
	}

	/**
	 * Only request code 4 is handled here; removals that follow the uninstall screen arrive
	 * through event 25 in handle(). If the app is now disabled, the list is refreshed through
	 * handle(25) and the SDK marks the threat resolved.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4)
		{
			LogHelper.log("PERMISSION", 1, "FrgAVScanNow: onActivityResult()");
			if (!ScanUiHelper.isApplicationEnabled(getContext(), packageName)) {
				LogHelper.log("PERMISSION", 1, "FrgAVScanNow: onActivityResult() : Application is disabled");
				handle(25, null);
				AntivirusSdk.markThreatResolved(packageName);
			}
			else
			{
				LogHelper.log("PERMISSION", 1, "FrgAVScanNow: onActivityResult() : Application still enabled");
			}
		}
	}

	/**
	 * Setup the interstitial and banner ad
	 */
	private void setupAds() {
		// Ads are built only when LicenseHelper.shouldSkipCheck() is true; otherwise both ad
		// fields stay null and every later ad call is skipped.
		if (LicenseHelper.shouldSkipCheck()) {
			int width = UiHelper.getAdWidth(getContext());
			adContainer.setVisibility(View.GONE);

			// The banner is built 100 high at the width from UiHelper, inside a container that
			// starts out GONE.
			bannerAd = new AdBuilder().setAdSizeProvider(new AdRequestOptions(width,
					100)).setAdType(AdType.NATIVE_EXPRESS).setContainer(adContainer).setAdUnitId(getString(ScanConstants.ad_scan_now_bottom)).build();

			bannerAd.setListener(new ScanNowAdListener(this));
			bannerAd.show();

			interstitialAd = new AdBuilder().setAdUnitId(getString(ScanConstants.ad_scan_now_threat_detected)).setAdType(AdType.INTERSTITIAL).setContext(getActivity()).build();
			// The interstitial is loaded here, ahead of time, so that Done or Back can show it
			// later.
			if (interstitialAd != null) {
				interstitialAd.load();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerAd != null) {
			bannerAd.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean handleBackPress() {
		// Same condition as the Done button, so an exit after a threat was reported shows the
		// interstitial before the normal back handling.
		if (hasThreats && interstitialAd != null) {
			interstitialAd.show();
		}
		return super.handleBackPress();
	}

}

/*
 * Shows a full-screen overlay that keeps the phone locked for anti-theft, either as a timed demo
 * or as a real block. It lets the user call registered contacts or emergency services, unlock, or
 * use a fingerprint. onWindowCreate builds the contact rows and views, then either starts the demo
 * countdown or marks the screen blocked, starts fingerprint scanning and subscribes to app
 * notifications, which arrive in handle. The countdown ticks on mMainHandler through run, while
 * the fingerprint hide and retry tasks run on mUiHandler and are cancelled on screen events and on
 * destroy. A PausedWatcher thread polls the foreground package and shows or hides the overlay
 * depending on whether that package is trusted. onWindowDestroy tears down the subscriptions, the
 * watcher thread, the receiver and the timers set up along the way.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.PhoneAtStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.activities.ScrAtFullScreenBlock;
import com.bratavio.platform.antitheft.ui.receivers.AntitheftCardEventReceiver;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.alerts.PrivacySettingsUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.ActivityWatcher;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.fingerprint.FingerprintCallback;
import com.bratavio.sdk.fingerprint.FingerprintHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The full screen Blocker overlay that forces a Phone AT lock 
 */
public class PhoneAtFullScreenBlockOverlay extends OverlayWindow implements View.OnClickListener,
		AdapterView.OnItemClickListener, Handler2, FingerprintCallback, Runnable
{

	/**
	 * Static, so the blocked state is shared by every instance of this overlay; it is read and
	 * written only through isBlocked and setBlocked.
	 */
	private static boolean blocked;

	/**
	 * Contacts shown on the block screen
	 */
	List<OverlayMessage> mAlBlockContactList;
	/**
	 * 
	 * Adapter for the contact list
	 */
	private DoubleTextCloseAdapter mBlockScreenContactListAdapter;
	private Button mBtnUnblockPhone;
	/**
	 * Text appended to the block message in initUi; handle fills it when a push delivers a stored
	 * OTP.
	 */
	private String mOtpText = "";

	// Fingerprint related resources
	private FingerprintHelper mFingerprintHelper;
	ImageView mFingerprintIcon;
	private TextView mFingerprintStatusTv;
	/**
	 * Handler for the demo countdown
	 */
	private Handler mMainHandler;
	private Button mBtnExitBtn;

	PausedWatcher mPausedWatcher;
	/**
	 * Demo time remaining in milliseconds; run displays it and then subtracts 1000 per tick, and
	 * onWindowDestroy sets it to 0.
	 */
	private int mTimeLeftMs;
	/**
	 * Set to true by checkForegroundApp only when it had to apply a device password because no PIN
	 * lock was active.
	 */
	boolean mAdminEnabledByDialer = false;

	/**
	 * Reused across clicks of the unlock button, and closed before the device is locked on an
	 * incoming call or from checkForegroundApp.
	 */
	PasswordOverlay mCallDialog;
	/**
	 * UI handler
	 */
	private Handler mUiHandler;
	/**
	 * Runnable to hide fingerprint and display time left
	 */
	private Runnable mDemoCountdownRunnable;
	/**
	 * Text view showing the demo time left
	 */
	private TextView tvTimeLeft;
	/**
	 * pause recheck runnable
	 */
	private Runnable mCheckRunnable;
	/**
	 * Pause delay of time
	 */
	public final int PAUSE_DELAY_MILLIS = 32000;

	/**
	 * flag to check if contact is to be called
	 */
	private boolean mIsContactCall = false;

	/**
	 * Holds only the receiver from the latest registerCardReceiver call, which is the one
	 * unregisterCardReceiver removes.
	 */
	private AntitheftCardEventReceiver mCardEventReceiver;

	public PhoneAtFullScreenBlockOverlay()
	{
		// Uses the application-wide context from ApplicationManager, because no activity context
		// is passed in.
		super(ApplicationManager.getInstance().getContext(), true);
	}

	@Override
	protected void onWindowCreate(Bundle savedInstanceState)
	{
		super.onWindowCreate(savedInstanceState);
		setContentView(AntiTheftLayouts.frg_blocked_screen);
		// The handler must exist before resumeBlock, which may call run, and run posts the next
		// countdown tick on it.
		mMainHandler = new Handler();
		// Seeded from the alarm interval here, and set again in initUi when the demo is active.
		mTimeLeftMs = AntitheftController.getAlarmIntervalMs();
		ApplicationManager.getInstance().addNotifier(32, this, 1000);
		// Contacts are loaded before initUi because initUi hands mAlBlockContactList to the list
		// adapter.
		loadContacts();
		initUi();
		ApplicationManager.getInstance().addNotifier(35, this, 1000);
		// resumeBlock runs after initUi because updateDemoCountdown writes to tvTimeLeft, which
		// initUi looks up only in demo mode.
		resumeBlock();
		// Fingerprint setup comes last because it uses the icon, the status view and mUiHandler,
		// all created in initUi.
		initFingerprint();
		ApplicationManager.getInstance().addNotifier(10, this, 0);
	}

	/**
	 * Logic to display the contact list 
	 */
	private void loadContacts()
	{
		LogHelper.log("AT", 3, "PhoneAtFullScreenBlockOverlay : LoadData");
		// Each registered contact becomes one row per phone number, so a contact with three
		// numbers yields three rows that share the same masked label.
		ContactNumberRegistry contactNoRegisteredList = new ContactNumberRegistry();
		List<IContact> contactList = null;

		contactList = contactNoRegisteredList.getContacts();
		mAlBlockContactList = new ArrayList<OverlayMessage>();
		for (IContact contact : contactList)
		{
			String contactName = "";
			String contactNumber = "";

			// The label is masked, not the number, so the row title stays the dialable number that
			// onItemClick later reads with getTitle.
			contactName = maskPhoneNumber(contact.getLabel());

			IPhoneNumber[] phoneNumberList = contact.getNumbers();
			for (IPhoneNumber phoneNumber : phoneNumberList)
			{
				contactNumber = phoneNumber.getNumber();

				mAlBlockContactList.add(new OverlayMessage(this, contactNumber, contactName));
			}
		}

		// The emergency entry is appended last with an empty subtitle; onItemClick recognises it
		// by comparing a row title with this same string.
		final String emergencyServiceStr = getString(PhoneAtStrings.phone_lbl_blocked_screen_sos_entry);
		mAlBlockContactList.add(new OverlayMessage(this, emergencyServiceStr, ""));
	}

	/**
	 * Logic to replace the characters of the given text with x except the first 2
	 * @param number
	 * @return 
	 */
	private String maskPhoneNumber(String number)
	{
		// Blank or null input yields an empty string and one character is returned unchanged.
		// Longer values keep the first two characters and replace each of the rest with x, so
		// "abcde" becomes "abxxx" and "ab" stays "ab".
		if (StringUtils.isBlank(number))
		{
			number = "";
		}
		else
		{
			if (number.length() > 1)
			{
				StringBuffer result = new StringBuffer();
				result.append(number.substring(0, 2));
				for (int count = 0; count < number.length() - 2; ++count)
					result.append("x");
				number = result.toString();
			}
		}
		return number;
	}

	/**
	 * @param EventID
	 *            the event that trigged the notification
	 * @param payload
	 *            any extra data associated with the notification
	 * @return the handler result code
	 */
	@Override
	public int handle(int EventID, Object payload)
	{
		// Starts at 3, the value returned when no branch handles the event, for example a String
		// push payload or a push type other than 1.
		int result = 3;

		switch(EventID)
		{
			case 37:
			{
				LogHelper.log("AT", 3,
						"PhoneAtFullScreenBlockOverlay : eventNotify : INCOMING_PUSH " + payload);
				if (payload instanceof String)
				{
					// dont consume it
					return result;
				}
				try
				{
					// A payload that is not an Integer throws here and is only logged in the
					// catch, which leaves the result at 3.
					final int operationType = ((Integer) payload).intValue();
					switch (operationType)
					{
						case 1:
						{
							// Type 1 reads an OTP kept in secure preferences. When one is present
							// it is formatted into mOtpText, the UI is refreshed, the result
							// becomes 1 and the stored value is cleared so it is shown once; when
							// none is present, 3 is returned.
							final String pushOtp = SecurePrefs.getString(ApplicationManager.getAppContext(),
									"Mobsec", "PREF_PUSH_OTP", (String) null);
							if (!StringUtils.isBlank(pushOtp))
							{
								result = 1;
								mOtpText = String.format(ResourceUtils.getString(PhoneAtStrings.phone_lbl_push_otp_rdm), pushOtp);
								refreshUi(true);

								SecurePrefs.putString(ApplicationManager.getAppContext(),
										"Mobsec", "PREF_PUSH_OTP", (String) null);
							}
							return result;
						}
					}
				}
				catch (Exception ex)
				{
					LogHelper.log("AT", 3,
							"PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING");
				}
			}
				// other push payloads are left unconsumed
				break;
			case 3:
			{
				LogHelper.log("AT", 3,
						"PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING");

					// On Lollipop and later with device admin active, the overlay steps aside for
					// the call. The password dialog and the block screen are closed, a pending
					// call dialog is flagged, the device is locked with admin rights and the
					// anti-theft service registers its call listener.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
							&& PrivacySettingsUtil.isAdminActive())
					{
						LogHelper.log("AT", 3,
								"PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING : show call dialog ");
						if (mCallDialog != null)
						{
							mCallDialog.closeOverlay();
						}
						AntiTheftDeviceBlocker.getInstance().dismissBlockScreen();
						AntitheftSettings.getInstance().setPendingCallDialog(true);
						// If no PIN lock exists, the device password is first set from the app
						// password, and pinLockRequired records whether the app had to do that.
						if (!DeviceInfo.isPinLockActive2(ApplicationManager.getAppContext()))
						{
							PrivacySettingsUtil.setDevicePassword(SettingsFacade.getPassword());
							AntitheftSettings.getInstance().setPinLockRequired(true);
						}
						else
						{
							AntitheftSettings.getInstance().setPinLockRequired(false);
						}
						
						PrivacySettingsUtil.lockDeviceIfAdminActive();
						((AntitheftService) ApplicationManager.getInstance().getPolicyHandler()
								.getFlag(3)).registerCallListener();
						result = 2;
					}
					else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					{
						LogHelper.log("AT", 3,
								"PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING : pause overlay");
						final DelayedResumeThread th = new DelayedResumeThread(this);
						th.start();
						result = 2;
					}
			}
				break;
			case 42:
			{
				LogHelper.log("AT", 3,
						"PhoneAtFullScreenBlockOverlay : eventNotify : SCREEN_ON");
				// Screen on re-shows the overlay on the main thread. When mUiHandler exists, it
				// drops any pending hide task and reschedules only the retry check, 1500 ms later.
				postToMain(new ShowViewRunnable(this));
				if (mUiHandler != null)
				{
					mUiHandler.removeCallbacks(mDemoCountdownRunnable);
					mUiHandler.removeCallbacks(mCheckRunnable);
					mUiHandler.postDelayed(mCheckRunnable, 1500);
				}
			}
				break;
			case 43:
			{
				LogHelper.log("AT", 3,
						"PhoneAtFullScreenBlockOverlay : eventNotify : SCREEN_OFF");
				// Screen off cancels both pending fingerprint tasks, so neither fires while the
				// screen is dark.
				if (mUiHandler != null)
				{
					mUiHandler.removeCallbacks(mDemoCountdownRunnable);
					mUiHandler.removeCallbacks(mCheckRunnable);
				}
			}
				break;
			case 56:
			{
				LogHelper.log("AT", 3,
						"PhoneAtFullScreenBlockOverlay : eventNotify : UPDATE_UI");
				if ((payload != null) && (payload instanceof ResultPayload))
				{
					final ResultPayload overLayResultPayload = ((ResultPayload) payload);
					final int opearationType = overLayResultPayload.getCode();
					switch (opearationType)
					{
						// Codes 10 and 11 in a ResultPayload reload the contacts and refresh the
						// views; any other code or payload leaves the result at 3.
						case 10:
						case 11:
						{
							refreshUi(true);
							result = 2;
							break;
						}
					}
				}
			}
				break;
		}
		return result;
	}

	/**
	 * Passing true reloads the contact list before the refresh task is posted to the main thread;
	 * passing false only posts the refresh.
	 */
	private void refreshUi(boolean onlyUi)
	{
		if (onlyUi)
		{
			loadContacts();
		}
		postToMain(new RefreshOverlayTask(this));
	}

	@Override
	public void run()
	{
		// Each tick first redraws or hides the countdown, then either ends at zero or subtracts
		// one second and reposts itself. With 3000 ms left the label shows 3, then 2, 1 and 0 on
		// later ticks, and the tick that sees 0 marks the screen blocked.
		if (AntitheftController.getBlockScreenActive())
		{
			updateDemoCountdown();
			
		}
		else
		{
			hideDemoCountdown();

		}
		// At zero the screen is marked blocked, and the demo and blocker are stopped only if the
		// demo is still active; no further tick is posted in either case.
		if (mTimeLeftMs <= 0)
		{
			setBlocked(true);
			if (AntitheftController.getBlockScreenActive())
			{
				AntiTheftDeviceBlocker.getInstance().onStop();
				AntitheftController.setBlockScreenActive(false);
				return;
			}
		}
		else
		{
			mTimeLeftMs -= 1000;
			// Removing pending callbacks first keeps a single chain of ticks even though
			// resumeBlock also calls run directly.
			mMainHandler.removeCallbacks(this);
			mMainHandler.postDelayed(this, 1000);
		}
	}

	@Override
	public void onClick(View v)
	{
		LogHelper.log("AT", 1, "Block Screen onclick isDemo : "
				+ AntitheftController.getBlockScreenActive());

		// Clicks do nothing while blocked, unless anti-theft has the phone blocked.
		if ((!isBlocked() || AntitheftSettings.getInstance().isPhoneBlocked()))
		{
			if (!isFinishing())
			{
				// In demo mode every view except the unlock button only shows a toast, while the
				// unlock button ends the demo and stops the blocker.
				if (AntitheftController.getBlockScreenActive() && v.getId() != AntitheftViewIds.btnUnlockPhone)
				{
					if (mBtnUnblockPhone != null)
					{
					}
					UiUtils.showSuccessToast(getString(PhoneAtStrings.phone_lbl_no_action_demo),
							Toast.LENGTH_LONG);
				}
				else if (v.getId() == AntitheftViewIds.btnUnlockPhone)
				{
					if (AntitheftController.getBlockScreenActive())
					{
						AntitheftController.setBlockScreenActive(false);
						AntiTheftDeviceBlocker.getInstance().onStop();
					}
					else
					{
						// Outside demo mode the unlock button opens the password overlay, which is
						// created once and reused on later clicks.
						if (mCallDialog == null)
							mCallDialog = new PasswordOverlay();
						mCallDialog.initDialog();
					}
				}

			}
		}
	}

	/**
	 * Left empty, so the back key does nothing on this overlay.
	 */
	@Override
	public void handleBack()
	{
	}

	@Override
	protected void onWindowDestroy()
	{
		// Teardown first cancels the fingerprint tasks and the card receiver. It then clears the
		// after-reboot flag, which initFingerprint checks, and removes the three notifier
		// subscriptions added in onWindowCreate with the same ids and arguments.
		releaseResources();
		unregisterCardReceiver();
		if (mCallDialog != null)
		{
			mCallDialog.cleanUp();
		}
		SecurePrefs.putBoolean(ApplicationManager.getAppContext(),
				"Mobsec", "PREF_BLOCK_SCREEN_AFTER_REBBOT", false);
		ApplicationManager.getInstance().removeNotifier(10, this, 0);
		// With the time left at zero, a tick that is already queued takes the blocked branch
		// instead of rescheduling itself.
		mTimeLeftMs = 0;
		if (mPausedWatcher != null)
		{
			// Stopping the watcher ends its polling thread; the field is set to null so
			// checkForegroundApp skips it afterwards.
			mPausedWatcher.stop();
			mPausedWatcher = null;
		}
		ApplicationManager.getInstance().removeNotifier(35, this, 1000);
		ApplicationManager.getInstance().removeNotifier(32, this, 1000);


		super.onWindowDestroy();
	}

	/**
	 * Initializes UI
	 */
	final void initUi()
	{
		// The watcher thread starts polling the foreground app as soon as it is constructed,
		// before any of the view lookups below.
		mPausedWatcher = new PausedWatcher(this, AntiTheftDeviceBlocker.getInstance()
				.getTrustedPackages());

		mBtnUnblockPhone = (Button) findViewById(AntitheftViewIds.btnUnlockPhone);
		TextView tvMessage = (TextView) findViewById(AntitheftViewIds.tvMessage);
		RecyclerView listView = (RecyclerView) findViewById(AntitheftViewIds.lstBlockScreenContact);
		String message = AntitheftSettings.getInstance().getMessage();
		if (StringUtils.isBlank(message))
		{
			message = ResourceUtils.getString(PhoneAtStrings.phone_settings_at_hint_message);
		}
		// mOtpText starts empty, so the message stays unchanged until a push OTP arrives.
		if (mOtpText != null)
		{
			message += mOtpText;
		}
		tvMessage.setText(message);

		tvMessage.invalidate();
		// The exit button, the time label and a fresh time budget are set up only in demo mode;
		// outside it tvTimeLeft is not set until hideDemoCountdown looks it up.
		if (AntitheftController.getBlockScreenActive())
		{
			mBtnExitBtn = (Button) findViewById(AntitheftViewIds.btnExitBtn);
			mBtnExitBtn.setOnClickListener(this);
			tvTimeLeft = (TextView) findViewById(AntitheftViewIds.tvTimeLeft);
			mTimeLeftMs = AntitheftController.getAlarmIntervalMs();
		}

		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.setHasFixedSize(true);

		listView.setOnClickListener(this);

		if (mBlockScreenContactListAdapter != null)
		{
			mBlockScreenContactListAdapter = null;
		}

		if (AntitheftController.getBlockScreenActive())
		{
			mBtnUnblockPhone.setText(ResourceUtils.getString(PhoneAtStrings.at_btn_exit_demo));
		}
		// A new adapter is built on each call over the current contact list.
		mBlockScreenContactListAdapter = new DoubleTextCloseAdapter(this, mAlBlockContactList);
		listView.setAdapter(mBlockScreenContactListAdapter);

		final TextView mTvBuildVer = (TextView) findViewById(AntitheftViewIds.tvBuildVer);
		final TextView mTvDemoTitle = (TextView) findViewById(AntitheftViewIds.tvBlockReason);

		String appName = AppUtils.getAppName(
				ApplicationManager.getAppContext(),
				ApplicationManager.getAppContext().getPackageName());
		if (!StringUtils.isBlank(appName))
		{
			mTvBuildVer.setText(ResourceUtils.getFormattedString(PhoneAtStrings.build_version,
					appName));
			mTvBuildVer.setVisibility(View.VISIBLE);
		}
		else
		{
			mTvBuildVer.setVisibility(View.GONE);
		}

		// A stored block reason is shown only for a real block, never in demo mode; otherwise the
		// title view is hidden.
		String reason = SecurePrefs.getString(
				ApplicationManager.getAppContext(),
				"Mobsec", "PREF_BLOCK_REASON", "");
		if (!StringUtils.isBlank(reason) && !AntitheftController.getBlockScreenActive())
		{
			mTvDemoTitle.setText(getString(PhoneAtStrings.phone_at_device_blocked_reason_title)
					+ " " + reason);
		}
		else
		{
			mTvDemoTitle.setVisibility(View.GONE);
		}

		mBtnUnblockPhone.setOnClickListener(this);

		final TextView FaqLink = (TextView) findViewById(AntitheftViewIds.faqLink);
		FaqLink.setText(ServerUrls.getUnlockLinkUrl());

		mFingerprintIcon = (ImageView) findViewById(AntitheftViewIds.fingerprint_icon);
		mFingerprintStatusTv = (TextView) findViewById(AntitheftViewIds.fingerprint_status);

		// The fingerprint hide and retry tasks are posted on this main-looper handler, and
		// releaseResources sets it back to null.
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	private void resumeBlock()
	{
		// In demo mode the screen starts unblocked and the first countdown tick runs at once.
		// Otherwise the demo flag is cleared, the screen is marked blocked, any pending tick is
		// removed and the countdown views are hidden.
		if (AntitheftController.getBlockScreenActive())
		{
			setBlocked(false);
			updateDemoCountdown();
			run();
		}
		else
		{
			AntitheftController.setBlockScreenActive(false);
			setBlocked(true);
			mMainHandler.removeCallbacks(this);
			hideDemoCountdown();
		}
	}

	/**
	 * Synchronized on this instance, while the value it reads is static and shared by all
	 * instances.
	 */
	public synchronized boolean isBlocked()
	{
		return blocked;
	}

	public synchronized void setBlocked(boolean value)
	{
		blocked = value;
	}

	private void updateDemoCountdown()
	{
		RelativeLayout llDemoTitles = (RelativeLayout) findViewById(AntitheftViewIds.llDemoTitles);
		// Seconds are shown using integer division, so 2500 ms left displays as 2.
		String strTimeLeft = String.format(
				getString(PhoneAtStrings.phone_lbl_settings_anti_theft_lock_screen_secs),
				mTimeLeftMs / 1000);
		// At zero the label stays visible but empty.
		if (mTimeLeftMs <= 0)
		{
			if (llDemoTitles != null)
			{
				llDemoTitles.setVisibility(View.VISIBLE);
			}

			tvTimeLeft.setVisibility(View.VISIBLE);
			tvTimeLeft.setText("");
		}
		else
		{
			llDemoTitles.setVisibility(View.VISIBLE);
			tvTimeLeft.setVisibility(View.VISIBLE);
			tvTimeLeft.setText(strTimeLeft);
		}
	}

	private void hideDemoCountdown()
	{
		// tvTimeLeft is looked up again here because initUi sets it only in demo mode; both views
		// are hidden only when the titles layout exists.
		RelativeLayout llDemoTitles = (RelativeLayout) findViewById(AntitheftViewIds.llDemoTitles);
		tvTimeLeft = (TextView) findViewById(AntitheftViewIds.tvTimeLeft);
		if (llDemoTitles != null)
		{
			llDemoTitles.setVisibility(View.GONE);

			tvTimeLeft.setVisibility(View.GONE);
			tvTimeLeft.setText("");
		}
	}

	/**
	 * Initial fingerprint
	 */
	private void initFingerprint()
	{
		final boolean isBlockScreenAffterReboot = SecurePrefs.getBoolean(ApplicationManager
				.getAppContext(), "Mobsec",
				"PREF_BLOCK_SCREEN_AFTER_REBBOT", false);

		// Fingerprint unlock is offered only on Marshmallow or later, outside demo mode, and when
		// the screen was not raised after a reboot; in every other case the icon is hidden.
		if (DeviceInfo.isMarshmallowOrLater()
				&& !AntitheftController.getBlockScreenActive() && !isBlockScreenAffterReboot)
		{
			// first check if fingerprint istself is set, else no need register for the call backs.
			if (FingerprintHelper.isFingerprintAuthAvailable(ApplicationManager.getAppContext()))
			{
				// Screen-state events are subscribed only when fingerprint is usable;
				// releaseResources unregisters with the same arguments.
				ScreenStateMonitor.getInstance().register(this, 1000);
				mFingerprintHelper = FingerprintHelper.getInstance(ApplicationManager.getAppContext());
				startFingerprintAuthentication();
			}
			else
			{
				LogHelper
						.log("AT", 3,
								"PhoneAtFullScreenBlockOverlay : initFingerprint : Fingerprint not configured or not supported");
				if (mFingerprintIcon != null)
				{
					mFingerprintIcon.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			LogHelper
					.log("AT", 3,
							"PhoneAtFullScreenBlockOverlay : initFingerprint : below M or demo screen");
			if (mFingerprintIcon != null)
			{
				mFingerprintIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Release resources
	 */
	private void releaseResources()
	{
		// Pending fingerprint tasks are removed before mUiHandler is set to null, because later
		// code skips posting whenever the handler is null.
		if (mDemoCountdownRunnable != null)
		{
			mUiHandler.removeCallbacks(mDemoCountdownRunnable);
			mDemoCountdownRunnable = null;
		}
		if (mCheckRunnable != null)
		{
			mUiHandler.removeCallbacks(mCheckRunnable);
			mCheckRunnable = null;
		}
		ScreenStateMonitor.getInstance().unregister(this, 1000);
		stopFingerprintAuthentication();
		mUiHandler = null;
	}

	/**
	 * This method registers fingerprint success/failure callbacks and starts
	 * fingerprint scanner
	 */
	final void startFingerprintAuthentication()
	{
		LogHelper.log("AT", 3,
				"PhoneAtFullScreenBlockOverlay : startFingerprintAuthentication " + mFingerprintHelper);
		// The helper receives this overlay both as context and as callback, together with the icon
		// and status views it updates.
		mFingerprintHelper.setFingerprintData(this, mFingerprintIcon, mFingerprintStatusTv, this,
				false);
		// Any pending hide or retry task is cancelled, so a restarted scan is not followed by a
		// stale one.
		if (mDemoCountdownRunnable != null)
		{
			mUiHandler.removeCallbacks(mDemoCountdownRunnable);
		}
		if (mCheckRunnable != null)
		{
			mUiHandler.removeCallbacks(mCheckRunnable);
		}

		// The block activity is brought to the front before scanning starts.
		launchBlockActivity();

		if (mFingerprintIcon != null)
		{
			mFingerprintIcon.setVisibility(View.VISIBLE);
		}
		if (mFingerprintStatusTv != null)
		{
			mFingerprintStatusTv.setVisibility(View.GONE);
		}

		if (mFingerprintHelper != null)
		{
			boolean isAuth = mFingerprintHelper.startFingerprintScanning();
			LogHelper
					.log("AT", 3,
							"PhoneAtFullScreenBlockOverlay : startFingerprintAuthentication : Fingerprint registration success");

			// A false result from the scanner hides the fingerprint icon.
			if (isAuth)
			{
				// do nothing
			}
			else
			{
				LogHelper.log("AT", 3, 
						"PhoneAtFullScreenBlockOverlay : startFingerprintAuthentication : Fingerprint not configured or not supported");
				if (mFingerprintIcon != null)
				{
					mFingerprintIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	private void stopFingerprintAuthentication()
	{
		// Scanning is stopped only under the same API and non-demo conditions under which
		// initFingerprint can start it.
		if (DeviceInfo.isMarshmallowOrLater() && !AntitheftController.getBlockScreenActive())
		{
			if (mFingerprintHelper != null)
			{
				mFingerprintHelper.stopFingerprintScanning();
			}
		}
	}

	/**
	 * Called when the fingerprint authentication succeeds
	 */
	@Override
	public void onSuccess()
	{
		LogHelper.log("AT",
				1, 
				"BlockScreen : Fingerprint : onAuthenticated: ");
		GoogleAnalyticsTracker.getInstance().sendEvent(
				"Fingerprint",
				"Functionality",
				"Anti-theft : "
						+ ApplicationManager.getInstance().getContext()
								.getString(PhoneAtStrings.ga_fp_sucess), null);
		// A successful match resets the fail counter, clears the admin-tool block flag and stops
		// the blocker, then confirms the unblock with a toast.
		AntitheftSettings.getInstance().setFingerprintFailCount(0);
		SecurePrefs.putBoolean(
				ApplicationManager.getAppContext(),
				"Mobsec",
				"KEY_ADMIN_TOOL_BLOCK", false);

		AntiTheftDeviceBlocker.getInstance().onStop();
		UiUtils.showSuccessResToast(
				PhoneAtStrings.phone_msg_settings_at_phone_unblocked,
				Toast.LENGTH_SHORT);

	}

	/**
	 * @param faultcode
	 *            fingerprint authentication result code
	 * @param displayResId
	 *            display resource id
	 * @param errString
	 *            fingerprint authentication result string
	 * @param onErrorResume
	 */
	@Override
	public void onFingerprintResult(int faultcode, int displayResId,
			CharSequence errString, boolean onErrorResume)
	{
		LogHelper.log("AT", 
				1, 
				"BlockScreen : Fingerprint : onError " + faultcode + ":" + errString);

		// Failures are counted in persistent settings, and when the count equals the
		// wrong-password limit the counter resets and an intruder capture is posted. With a limit
		// of 3, the third failure since the last success or capture triggers it, and the next
		// failure counts from 1.
		if (faultcode == 0)// authentication failed
		{

			GoogleAnalyticsTracker.getInstance().sendEvent(
					"Fingerprint",
					"Functionality",
					"Anti-theft : "
							+ ApplicationManager.getInstance().getContext()
									.getString(PhoneAtStrings.ga_fp_fail), null);
			AntitheftSettings
					.getInstance()
					.setFingerprintFailCount(
							AntitheftSettings.getInstance().getFingerprintFailCount() + 1);
			if (AntitheftSettings.getInstance().getFingerprintFailCount() == AntitheftController
					.getWrongPasswordAttempts())
			{
				LogHelper
						.log("AT", 3,
								"PhoneAtFullScreenBlockOverlay : Fingerprint : caprure intruder");
				AntitheftSettings.getInstance().setFingerprintFailCount(0);
				captureIntruder();
			}
		}
		else if (faultcode == 1)// authentication error
		{
			GoogleAnalyticsTracker.getInstance().sendEvent(
					"Fingerprint",
					"Functionality",
					"Anti-theft : "
							+ ApplicationManager.getInstance().getContext()
									.getString(PhoneAtStrings.ga_fp_error) + errString, null);
			// On an error the scan is stopped unless the helper asks to resume. The hide task is
			// then posted 1500 ms later and the retry task PAUSE_DELAY_MILLIS, 32000 ms, later.
			if (!onErrorResume)
			{
				stopFingerprintAuthentication();
			}
			LogHelper
					.log("AT", 3, 
							"PhoneAtFullScreenBlockOverlay : Fingerprint :AUTHENTICATION_ERROR ");

			// Both tasks are created once and reused; removing them before posting keeps at most
			// one of each pending.
			if (mDemoCountdownRunnable == null)
			{
				mDemoCountdownRunnable = new HideFingerprintTask(this);
			}
			if (mCheckRunnable == null)
			{
				mCheckRunnable = new ScanRetryRunnable(this);
			}
			if (mUiHandler != null)
			{
				mUiHandler.removeCallbacks(mDemoCountdownRunnable);
				mUiHandler.removeCallbacks(mCheckRunnable);
				mUiHandler.postDelayed(mDemoCountdownRunnable, 1500);
				mUiHandler.postDelayed(mCheckRunnable, PAUSE_DELAY_MILLIS);
			}

		}
		else if (faultcode == 2)// authentication help
		{
			GoogleAnalyticsTracker.getInstance().sendEvent(
					"Fingerprint",
					"Functionality",
					"Anti-theft : "
							+ ApplicationManager.getInstance().getContext()
									.getString(PhoneAtStrings.ga_fp_help) + errString, null);
		}
	}

	/**
	 * Method to capture intruder if the fingerprint fails
	 */
	public void captureIntruder()
	{
		// The capture is posted to the main looper, so it runs on the UI thread whatever thread
		// reported the failure.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new IntruderCaptureTask(this));
	}

	/**
	 * @param mAction
	 *            action the card event receiver listens for
	 */
	void registerCardReceiver(String mAction)
	{
		// Registers with LocalBroadcastManager, so only broadcasts sent through it inside this app
		// process reach the receiver.
		final IntentFilter intent = new IntentFilter();
		intent.addAction(mAction);
		mCardEventReceiver = new AntitheftCardEventReceiver();
		LocalBroadcastManager.getInstance(ApplicationManager.getAppContext())
				.registerReceiver(mCardEventReceiver, intent);
	}

	/**
	 * A method to unregister the broadcast for SIM state
	 */
	public void unregisterCardReceiver()
	{
		if (mCardEventReceiver != null)
		{
			LocalBroadcastManager.getInstance(ApplicationManager.getAppContext())
					.unregisterReceiver(mCardEventReceiver);
		}
	}

	/**
	 * This is the click listener for the list items of the List view
	 * 
	 * @param arg0
	 *            {@link AdapterView}
	 * @param view
	 *            {@link View}
	 * @param position
	 *            {@link int}
	 * @param id
	 *            {@link Long}
	 */

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		// Uses the same guard as onClick: rows respond only when the screen is not blocked or
		// anti-theft has the phone blocked, and in demo mode they only show a toast.
		if ((!isBlocked() || AntitheftSettings.getInstance().isPhoneBlocked()))
		{
			if (!isFinishing())
			{
				/**
				 * If situation is demo disable further actions
				 */
				if (AntitheftController.getBlockScreenActive())
				{
					UiUtils.showSuccessToast(getString(PhoneAtStrings.phone_lbl_no_action_demo),
							Toast.LENGTH_LONG);
				}
				else
				{
					/**
					 * Get clicked Item info
					 */
					String contactNoStr = mAlBlockContactList.get(position).getTitle();

					/**
					 * Check if it is emergency service
					 */
					final String emergencyServiceStr = getString(PhoneAtStrings.phone_lbl_blocked_screen_sos_entry);
					// The emergency row is matched by its label text; the title of any other row
					// is dialled as a number.
					if (contactNoStr.equals(emergencyServiceStr))
					{
						callEmergencyDialer();
					}
					else
					{
						callContact(contactNoStr);
					}
				}
			}
		}
	}

	/**
	 * Logic to call the given number
	 * @param contactNoStr
	 */
	void callContact(final String contactNoStr)
	{
		GoogleAnalyticsTracker
				.getInstance()
				.sendEvent(
						"Anti-theft",
						"Functionality",
						ApplicationManager
								.getInstance()
								.getContext()
								.getString(
										PhoneAtStrings.ga_block_screen_contact_call), null);
		// Setting mIsContactCall keeps a blank foreground package during this call out of the lock
		// branch in checkForegroundApp.
		mIsContactCall = true;
		// The block activity is raised, then the call is placed, then a recheck is scheduled;
		// callEmergencyDialer uses the same order.
		launchBlockActivity();
		try
		{
			// A failure to place the call is only logged, and the recheck is still scheduled.
			CallHelper.callNumber(ApplicationManager.getAppContext(), contactNoStr);
		}
		catch (Exception e)
		{
			LogHelper.log("AT", 5,
					"PhoneAtFullScreenBlockOverlay : call : Error");
		}

		scheduleRecheck();
	}

	/**
	 * Logic to show the blocked screen to the user
	 */
	private void launchBlockActivity()
	{
		// NEW_TASK lets the start succeed from a context that is not an activity, and CLEAR_TOP
		// with REORDER_TO_FRONT reuse an existing instance. Above KitKat, NO_HISTORY keeps the
		// activity out of the back stack.
		final Context context = ApplicationManager.getInstance().getContext();
		Intent lastActivity = new Intent(context,
				ScrAtFullScreenBlock.class);
		lastActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		lastActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		lastActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
		{
			lastActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		context.startActivity(lastActivity);
	}

	/**
	 * Logic to call the emergency dialer
	 */
	final void callEmergencyDialer()
	{
		GoogleAnalyticsTracker
				.getInstance()
				.sendEvent(
						"Anti-theft",
						"Functionality",
						ApplicationManager
								.getInstance()
								.getContext()
								.getString(
										PhoneAtStrings.ga_block_screen_emergency_dialer),
						null);
		// Clearing mIsContactCall lets a blank foreground package take the lock branch in
		// checkForegroundApp.
		mIsContactCall = false;
		launchBlockActivity();
		try
		{
			CallHelper.dialEmergency(ApplicationManager.getAppContext(), "");
		}
		catch (Exception e)
		{
			LogHelper.log("AT",
					5,
					"PhoneAtFullScreenBlockOverlay : showEmergencyDialer : Error");
		}
		scheduleRecheck();
	}

	/**
	 * Logic to reschedule the checking of the foreground app
	 */
	private void scheduleRecheck()
	{
		// ResumeOverlayRunnable runs on the main looper one second after the call or dial request.
		new Handler(Looper.getMainLooper()).postDelayed(new ResumeOverlayRunnable(this), 1000);
	}

	/**
	 * This method checks for the foreground app
	 */
	final void checkForegroundApp()
	{
		String packageName = RunningAppManager.getInstance()
				.queryForegroundPackage(false);

		Set<String> trustedPackages = AntiTheftDeviceBlocker.getInstance()
				.getTrustedPackages();

		LogHelper.log("AT", 
				1,
				"BlockScreen dialer packageName " + packageName);

		// Java precedence groups this test as (not a contact call and blank package) or the
		// foreground package is this app. In that case, with device admin active, the device is
		// locked, the overlay dismissed, the emergency dialer reopened and a DialerRunnable posted
		// 10 seconds later.
		if (!mIsContactCall
				&& StringUtils.isBlank(packageName)
				|| (ApplicationManager.getAppContext()
						.getPackageName().equals(packageName)))
		{
			LogHelper
					.log("AT", 1,
							"PhoneAtFullScreenBlockOverlay : showEmergencyDialer :isAdminActive "
									+ PrivacySettingsUtil.isAdminActive());

			if (PrivacySettingsUtil.isAdminActive())
			{
				mAdminEnabledByDialer = false;
				// The app password is applied only when no PIN lock exists, and
				// mAdminEnabledByDialer records that it was.
				if (!DeviceInfo.isPinLockActive2(ApplicationManager.getAppContext()))
				{
					PrivacySettingsUtil.setDevicePassword(SettingsFacade.getPassword());
					mAdminEnabledByDialer = true;
				}
				PrivacySettingsUtil.lockDeviceIfAdminActive();
				if (mCallDialog != null)
				{
					mCallDialog.closeOverlay();
				}
				AntiTheftDeviceBlocker.getInstance().dismissBlockScreen();

				try
				{
					CallHelper.dialEmergency(ApplicationManager.getAppContext(), "");
				}
				catch (Exception e)
				{
					LogHelper
							.log("AT",
									5,
									"PhoneAtFullScreenBlockOverlay : showEmergencyDialer : Error");
				}
				new Handler(Looper.getMainLooper()).postDelayed(
						new DialerRunnable(this), 10000);
			}

		}
		else
		{
			try
			{
				// Otherwise the method polls every 200 ms, blocking the calling thread until a
				// trusted package is in front. It then wakes the watcher, waits 2 seconds, and
				// wakes it again if a trusted package is still in front.
				while (!trustedPackages.contains(packageName))
				{
					Thread.sleep(200);
					packageName = RunningAppManager.getInstance()
							.queryForegroundPackage(false);
				}
				if (mPausedWatcher != null)
				{
					mPausedWatcher.activityResuming(0);
				}
				Thread.sleep(2000);
				packageName = RunningAppManager.getInstance()
						.queryForegroundPackage(false);
				if (trustedPackages.contains(packageName))
				{
					if (mPausedWatcher != null)
					{
						mPausedWatcher.activityResuming(0);
					}
				}
			}
			catch (InterruptedException e)
			{
				LogHelper.logException("AT", 5, " Error :", e);
			}
			catch (Exception e)
			{
				LogHelper.logException("AT", 5, " Error :", e);
			}
		}

	}

	/**
	 * Notification thread that checks if the overlay is paused
	 */
	static final class PausedWatcher extends ActivityWatcher implements Runnable
	{

		/**
		 * Static and, in this class, only ever reset to an empty string, by stop.
		 */
		public static String lastForegroundAppPackageName;

		/**
		 * The polling thread starts inside the constructor, so a watcher is live as soon as it
		 * exists and keeps running until stop.
		 */
		public PausedWatcher(final OverlayWindow overlay, Set<String> trustedPackages)
		{
			this.overlay = overlay;
			mTrustedPackages = trustedPackages;
			mutex = new Object();
			mIsRunning = true;
			mThread = new Thread(this, "BlockScreenWatcherThread");
			mThread.start();
		}

		public void stop()
		{
			synchronized (mutex)
			{
				// Unregistering, clearing the running flag and interrupting all happen under the
				// mutex; the interrupt wakes a thread blocked in wait or sleep, so run exits.
				unregister(this);
				mIsRunning = false;
				mThread.interrupt();
				lastForegroundAppPackageName = "";
			}
		}

		@Override
		public void activityResuming(int activityId)
		{
			// Each call also notifies the waiting thread. For example, a count of 0 jumps to 10
			// and a count of 10 becomes 11.
			synchronized (mutex)
			{
				// Start the countdown at 10 on the first hit so the activity
				// can load before the overlay is hidden
				if (mCount < 5)
				{
					mCount = 10;
				}
				else
				{
					mCount++;
				}
				mutex.notify();

			}
		}

		@Override
		public void closingSystemDialogs(String reason)
		{
			// Do nothing
		}

		private Set<String> mTrustedPackages;
		private boolean mIsRunning;
		private Thread mThread;
		private Object mutex;
		private int mCount;
		private OverlayWindow overlay;

		@Override
		public void run()
		{
			try
			{
				while (mIsRunning)
				{
					// wait for call
					synchronized (mutex)
					{
						// With a count of 0 the thread waits until activityResuming notifies it;
						// otherwise it polls once per loop, roughly every 100 ms.
						if (mCount == 0)
						{
							mutex.wait();
						}
						else
						{
							// On 4.0 and below the count serves as a timeout
							if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							{
								// On API 15 and below a count of 10 allows about ten polls,
								// roughly a second, before the thread waits again. On later
								// versions the count returns to 0 only when an untrusted package
								// is seen.
								mCount--;
							}
						}
					}
					String packageName = RunningAppManager.getInstance().queryForegroundPackage(
							false);
					// An untrusted foreground package brings the overlay back and sends the thread
					// back to waiting.
					if (!mTrustedPackages.contains(packageName))
					{
						LogHelper.log("AT", 3, " showing overlay case 2");
						overlay.postShow();
						synchronized (mutex)
						{
							// Set count to zero to wait for another activity
							// resume
							mCount = 0;
						}
					}
					else
					{
						// When this app itself is in front, the overlay is hidden above KitKat and
						// shown on KitKat and earlier; any other trusted package hides it.
						if (packageName != null
								&& packageName.equals(ApplicationManager.getInstance().getContext()
										.getPackageName()))
						{
							if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
							{
								LogHelper.log("AT", 3, " hiding overlay case 1");
								overlay.postHide();
							}
							else
							{
								LogHelper.log("AT", 3, " showing overlay case 1");
								overlay.postShow();
							}
						}
						else
						{
							LogHelper.log("AT", 3, " hiding overlay case 2 :" + packageName);
							overlay.postHide();
						}
					}
					// The 100 ms sleep paces the polling; an interrupt from stop during this sleep
					// or during wait exits the loop through the empty catch.
					Thread.sleep(100);
				}
			}
			catch (InterruptedException e)
			{

			}
		}
	}
}

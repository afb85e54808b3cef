/*
 * Shows and dismisses the anti-theft block screen, and broadcasts package-scoped start, stop,
 * pause and resume actions for other components. submitEvent checks overlay permissions and
 * whether anti-theft or the admin-tool block is on, then calls onStart. onStart ends any active
 * call and posts this object to the front of the main looper, where run builds the full-screen
 * overlay (in modern mode only) under overlayLock. onStop applies the same permission gate and the
 * admin-tool rules before dismissBlockScreen, which removes the overlay, clears the stored source
 * and may run the SIM-change check that opens the trusted-SIM dialog. The overlay and its lock are
 * static and shared by the singleton, while the source and source address persist in the "Mobsec"
 * SecurePrefs store.
 */
package com.bratavio.platform.antitheft.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.download.DownloadRecord;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.SimChangeMonitor;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.dialog.AddTrustedSimDialog;
import com.bratavio.platform.antitheft.ui.overlays.PasswordOverlay;
import com.bratavio.platform.antitheft.ui.overlays.PhoneAtFullScreenBlockOverlay;
import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.utils.UiUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows and dismisses the anti-theft block screen.
 */
public class AntiTheftDeviceBlocker implements EventListener,
		Handler2, Runnable {
	static PasswordOverlay blockTarget;
	/**
	 * Each action is the app package name plus a suffix, for example "<package>.Start". They are
	 * computed at class load, so the application context must already exist when this class is
	 * first used.
	 */
	public static final String startAction = ApplicationManager.getInstance().getContext().getPackageName() + ".Start";
	public static final String stopAction = ApplicationManager.getInstance().getContext().getPackageName() + ".Stop";
	public static final String resumeAction = ApplicationManager.getInstance().getContext().getPackageName() + ".Resume";
	public static final String pauseAction = ApplicationManager.getInstance().getContext().getPackageName() + ".Pause";
	/**
	 * Created eagerly at class load, and the constructor reads the app context and device details.
	 */
	private static final AntiTheftDeviceBlocker INSTANCE = new AntiTheftDeviceBlocker();
    /**
     * Has no initializer, so the value assigned by the constructor while INSTANCE is built is not
     * overwritten afterwards.
     */
    private static Object overlayLock;
    /**
     * The overlay currently on screen. run, clearOverlay and dismissBlockScreen read and replace
     * it while holding overlayLock.
     */
    private static PhoneAtFullScreenBlockOverlay blockOverlay;
	
	/** Field indicates wether device is blocked. */
	public static boolean blockActive = false;
	/**
	 * Both keys name string entries in the "Mobsec" SecurePrefs store.
	 */
	private static String prefKeySource = "PREF_KEY_SOURCE";
    private static String prefKeySourceAddress = "PREF_KEY_SOURCE_ADDRESS";
	/**
	 * Text handed to submitEvent. run shows it as a toast and then sets it back to null.
	 */
	private String pendingAddress;
	/**
	 * Packages collected once, when the singleton is constructed.
	 */
	private Set<String> trustedPackages;

	/** returns backing instance. */
	public static final AntiTheftDeviceBlocker getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Constructor.
	 * 
	 * Initializes trusted packages.
	 */
	private AntiTheftDeviceBlocker() {
        this.overlayLock = new Object();
		// A HashSet with initial capacity 1 grows as entries are added. The device's default
		// dialer comes first.
		trustedPackages = new HashSet<String>(1);
		trustedPackages.add(AppUtils.getDialerPackageName(ApplicationManager
				.getAppContext()));
		// SDK_INT > 19 means API 20 and above.
		if (android.os.Build.VERSION.SDK_INT > 19) {
			trustedPackages.add("com.google.android.dialer");
			trustedPackages.add("com.android.phone");
			trustedPackages.add("com.android.providers.telephony");
			trustedPackages.add("com.meizu.experiencedatasync");

		}
		trustedPackages.add("com.mediatek.CellConnService");
		// KITKAT is API 19, so com.android.dialer is added from API 19 upward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			trustedPackages.add("com.android.dialer");
		}

		// Entries for particular manufacturers and models are added only on those devices.
		if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
			trustedPackages.add("com.motorola.android.providers.userpreferredsim");
			trustedPackages.add("com.motorola.ccc.mainplm");
		}

		if ("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer())
				&& "Lenovo P780".equals(DeviceInfo.getModel())) {
			trustedPackages.add("com.android.incallui");
		}
		if ("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer())
				&& "Lenovo A7000-a".equals(DeviceInfo.getModel())) {
			trustedPackages.add("com.lenovo.powersetting");
		}

     
        this.overlayLock = new Object();
        
	}
	
	/**
	 * Returns trusted packages.
	 */
	public Set<String> getTrustedPackages() {
		// Returns the set itself rather than a copy, so a change made by one caller is seen by
		// every later caller.
		return trustedPackages;
	}

	@Override
	public int handle(int event, Object obj) {
		// Returns 2 for the handled events 3, 5 and 6 and 3 for any other event. Events 5 and 6
		// both lead to resume.
		int retVal = 2;
		switch (event) {
		
		case 3:
			pause();
			break;
		
		case 5:
			resume();
			break;
			
		case 6:
			resume();
			break;
		default:
			
			retVal = 3;
			break;
		}
        
		
        return retVal;
	}

    /**
     * Broadcasts the pause action.
     */
    public synchronized void pause() {
        
    	// pause is synchronized on the instance, resume is not.
    	sendBroadcastAction(pauseAction);
    }
    
    /**
     * Broadcasts the resume action.
     */
    public void resume() {
        
    	sendBroadcastAction(resumeAction);
    }
    
	/**
	 * Sends an intent that carries only the action, with no component or extras.
	 */
	private static void sendBroadcastAction(String action) {
		ApplicationManager.getInstance().getContext()
				.sendBroadcast(new Intent(action));
	}
	 /**
     * Submits an event built from the given action, source and severity.
     */
    public void reportEvent(String action, String source, int severity) {
    	// Builds a record stamped with the current time. The given source, action and severity go
    	// in as shown, and every other field is zero, empty or null.
    	submitEvent(new DownloadRecord(0,
                System.currentTimeMillis(),
                source,
                action,
                "",
                0L,
                severity,
                "",
                null));
    }
    
    /**
     * Inject an event for processing.
     * 
     * @param event
     *            Object
     */
    private void submitEvent(final DownloadRecord event) {
    	// Passes null display text, so any pendingAddress already stored is left as it is.
    	submitEvent(event, null);
    }
    
    
    /**
     * Inject an event for processing.
     * 
     * @param event
     *            Object
     * @param displayText
     *            text shown as a toast with the block screen, may be null
     */
    public void submitEvent(final DownloadRecord event, final String displayText) {
    	
    	// On Marshmallow and later, missing overlay permissions stop the block entirely. When the
    	// stored source equals HTTP_CHANNEL, push event 869 is logged against the stored source
    	// address.
    	if (DeviceInfo.isMarshmallowOrLater()) {
			if (!PermissionUtil.hasAllPermissions(AntitheftHelper.getOverlayPermissions())) {
				LogHelper.log("AT", 3, "AtDeviceBlocker : StartBlockScreen : Permission Denied");
				String source = getSource();
				if (TransferRequest.HTTP_CHANNEL.equals(source))
					PushUtils.logEvent(getSourceAddress(), 869, null);
				return;
			}
		}
    	

		// The admin-tool flag alone can trigger a block even when anti-theft is not configured.
		Boolean atmodEnabled = SecurePrefs.getBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec", "KEY_ADMIN_TOOL_BLOCK", false);

		if (AntitheftController.isAntitheftConfigured() || atmodEnabled) {
			// The active card id is reported to analytics once and then cleared, so a repeated
			// block does not report it again.
			final String cardId = AntitheftHelper.getActiveCardId();
			if (cardId != null) {
				Analytics.getInstance().sendEvent("Anti-theft", "Device Blocked", " " + cardId,
						null);

				AntitheftHelper.setActiveCardId((String) null);
			}
			
			// A null displayText keeps any earlier pending text instead of clearing it.
			if (displayText != null) {
				pendingAddress = displayText;
			}
			onStart();
		} else {
			LogHelper.log("AT", 1,
					"AtDeviceBlocker : StartBlockScreen : Antitheft not Configured so returning");
		}
    }
    
    @Override
    public synchronized void onStart() {

    	final PackageManager pm = ApplicationManager.getInstance()
				.getContext().getPackageManager();
		// In safe mode the method returns before recording any state or showing the overlay.
		if (pm.isSafeMode()) {
			LogHelper.log("DEVICE_BLOCKER", 3,
					"Safe Mode is On don't block device");
			return;

		}

        // Records whether this block is tied to a pending SIM-change dial call.
        AntitheftSettings.getInstance().setBlockedForSimChange(
                (new AntitheftController()).isPendingDialCall());

        // Show the block screen on the UI thread ahead of already queued work.
        final Handler currentHandler = new Handler(Looper.getMainLooper());
        // run executes later on the main thread, after onStart returns, so the call ending and the
        // event notification below happen before the overlay exists.
        currentHandler.postAtFrontOfQueue(this);
        

		// Defaults to true. A SecurityException while reading the IMSI sets it to false, and then
		// no call is ended.
		boolean hasSimCardInserted = true;
		try {
			hasSimCardInserted = TelephonyInfo.getInstance2(
					ApplicationManager.getAppContext()).hasImsi();
		} catch (SecurityException ex) {
			LogHelper.logException("AT", 3,
					"_startSendSmsToOwnerTask : security exc ", ex);
			hasSimCardInserted = false;
		}
		if (hasSimCardInserted) {
			try {
				// A failure to end the call is logged and ignored, so the block still proceeds.
				CallHelper.endCall(ApplicationManager.getAppContext());
			} catch (Exception e) {
				LogHelper.log("DEVICE_BLOCKER", 3,
						"AtDeviceBlocker : end call excp");
			}
		}
        
        
        // Notify listening components
        ApplicationManager.getInstance().notifyEvent(
                35, this, 1000);
    
    }

	@Override
    public synchronized void onStop() {
        // Applies the same permission gate as submitEvent, so without overlay permissions the
        // screen is never dismissed here.
        if (DeviceInfo.isMarshmallowOrLater()) {
			if (!PermissionUtil.hasAllPermissions(AntitheftHelper.getOverlayPermissions())) {
				LogHelper.log("AT", 3, "AtDeviceBlocker : StopBlockScreen : Permission Denied");
				String source = getSource();
				if (TransferRequest.HTTP_CHANNEL.equals(source))
					PushUtils.logEvent(getSourceAddress(), 869, null);
				return;
			}
		}
    	
        LogHelper.log("AT", 3,
                "ATDeviceBlocker : Stop");

		Boolean atmodEnabled = SecurePrefs.getBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec", "KEY_ADMIN_TOOL_BLOCK", false);
		Boolean atmodResetPasswordEnabled = SecurePrefs
				.getBoolean2(ApplicationManager.getAppContext(),
						"Mobsec", "KEY_RESET_PASSWORD",
						false);
		// With the admin-tool block on, stop is ignored when password reset is off and the source
		// is SMS_CHANNEL, or whenever trustedFriendFound is set, because && binds before ||. For
		// example, reset=false and source=SMS returns early, while reset=true and source=SMS with
		// no trusted friend continues.
		if (atmodEnabled) {
			final String source = getSource();

			if (!atmodResetPasswordEnabled && TransferRequest.SMS_CHANNEL.equals(source)
					|| AntitheftController.trustedFriendFound) {
				return;
			}
			// Clears the admin-tool flag so a later submitEvent does not block again through it.
			SecurePrefs
					.putBoolean2(ApplicationManager.getAppContext(),
							"Mobsec",
							"KEY_ADMIN_TOOL_BLOCK", false);

		}
        
		LogHelper.log("AT", 1,
				"Dismiss block screen overlay : Stop");
		dismissBlockScreen();
    
    }

	public void dismissBlockScreen() {
		LogHelper.log("AT", 3,
				"Dismiss block screen overlay");
		// Holds overlayLock so this removal cannot interleave with run creating a new overlay.
		synchronized (AntiTheftDeviceBlocker.overlayLock) {
			if (blockOverlay != null) {
				blockOverlay.postDismiss();
				blockOverlay = null;
			}
		}
		// Broadcasts stop after the overlay is gone. clearOverlay then finds nothing left to
		// dismiss and only sends core event 35.
		sendBroadcastAction(stopAction);
		AntiTheftDeviceBlocker.getInstance().clearOverlay();
		AntitheftSettings.getInstance().setPhoneBlocked(false);

		Analytics.getInstance().sendEvent(
				"Anti-theft",
				"Functionality",
				ApplicationManager
						.getInstance()
						.getContext()
						.getString(
								AntiTheftStrings.ga_settings_event_device_unlocked),
				null);
		Boolean resetPassword = SecurePrefs.getBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec",
				"KEY_RESET_PASSWORD", false);
		LogHelper.log("AT", 3,
				"AtDeviceBlocker -> stop -> resetPw: " + resetPassword);
		// run sets this flag to false each time it creates a modern-mode overlay, so it is true
		// here only if something set it after that.
		if (resetPassword) {
			new Handler(ApplicationManager.getInstance().getContext()
					.getMainLooper()).post(new OverlayRunnable(this));
		}
		LogHelper.log("AT", 1,
				"AtDeviceBlocker -> stop -> Is blocked for sim change : "
						+ (new AntitheftController()).isPendingDialCall());
		// After this, getSource returns "", so the permission-denied paths no longer match
		// HTTP_CHANNEL.
		setSource("");
		setSourceAddress("");

		// Runs the SIM check only while a pending dial call is recorded.
		// calculateSimChangeScenarios clears that flag first.
		if ((new AntitheftController()).isPendingDialCall()) {
			calculateSimChangeScenarios();
		}
	}

	public void noOp() {

	}
	/**
	 * Checks the inserted SIMs and shows the trust SIM dialog for an
	 * untrusted one, then stores the SIM change report.
	 */
	public void calculateSimChangeScenarios() {
		// The pending flag is cleared before any SIM is inspected, so a later dismissal does not
		// repeat the check for the same change.
		try {
			(new AntitheftController()).setPendingDialCall(false);

			// Do device vitals gathering and store imsi values
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance2(
					ApplicationManager.getAppContext());
			String imsi1 = telephonyInfo.getImsi1();
			String imsi2 = "";

			// A SIM counts as untrusted only when its IMSI is non-blank, it is not in the trusted
			// list and its state is not 1.
			int simState1 = Integer.parseInt(TelephonyInfo.getInstance2(
					ApplicationManager.getAppContext()).getSimState1());

			TrustedSimController trustedSimController = new TrustedSimController(
					ApplicationManager.getInstance().getContext());
			boolean isSim1Trusted = trustedSimController.isSimTrusted(imsi1);

			LogHelper
					.log("AT", 3,
							"AtDeviceBlocker -> _calculateSimChangeScenarios() -> "
									+ imsi1 + " -> " + isSim1Trusted);

			// SIM 2 is checked only when SIM 1 did not trigger the dialog and dual-SIM data is
			// stored, so each call starts at most one dialog thread.
			if (!isSim1Trusted && !StringUtils.isBlank(imsi1)
					&& (simState1 != 1)) {
				LogHelper
						.log("AT", 3,
								"AtDeviceBlocker -> _calculateSimChangeScenarios() -> SIM-1 is not trusted. Showing trust SIM dialog.");

				// SIM is changed, not an authorized SIM. Show Trust SIM Dialog
				startTrustSimDialogThread();

			} else if (telephonyInfo.isDualSimStored()) {

				imsi2 = telephonyInfo.getImsi2();

				// A blank second IMSI triggers a refresh of the vital info, and the IMSI is then
				// read again.
				if (StringUtils.isBlank(imsi2)) {
					TelephonyInfo.getVitalInfo2(ApplicationManager.getAppContext());
					imsi2 = telephonyInfo.getImsi2();
				}

				int simState2 = Integer.parseInt(telephonyInfo.getSimState2());

				boolean isSim2Trusted = trustedSimController
						.isSimTrusted(imsi2);

				LogHelper
						.log("AT", 3,
								"AtDeviceBlocker -> _calculateSimChangeScenarios() -> Sim2 -> "
										+ imsi2 + " -> " + isSim2Trusted);

				if (!isSim2Trusted && !StringUtils.isBlank(imsi2)
						&& (simState2 != 1)) {
					LogHelper
							.log("AT", 3,
									"AtDeviceBlocker -> _calculateSimChangeScenarios() -> SIM-2 is not trusted. Showing trust SIM dialog.");

					// SIM is changed, not an authorized SIM. Show Trust SIM
					// Dialog
					startTrustSimDialogThread();
				}
			}
			// The report is stored on every path that does not throw. imsi2 stays "" for a single
			// SIM or when SIM 1 triggered the dialog.
			SimChangeMonitor.storeSimChangeReport(imsi1, imsi2);

		} catch (java.lang.SecurityException ex) {
			// On a SecurityException no report is stored, but the pending flag has already been
			// cleared.
			LogHelper.logException("AT", 3,
					"_calculateSimChangeScenarios : sec ex ", ex);
		}

	}
	
	/**
	 * Dismisses any overlay and drops the reference under overlayLock, then notifies core
	 * listeners of event 35.
	 */
	private void clearOverlay() {
		// Uses the same dismiss-and-null pattern as dismissBlockScreen and run, under the same
		// lock.
		synchronized (overlayLock) {
			if (blockOverlay != null) {
				blockOverlay.postDismiss();
				blockOverlay = null;
			}
		}
		// Send notification to all core listening events
		ApplicationManager.getInstance().notifyCoreEvent(
				35, this, 1000);
	}
	
	/**
	 * Starts the thread that shows the trust SIM dialog.
	 */
	private void startTrustSimDialogThread() {

		final TrustSimDialogThread trustSimDialogThread = new TrustSimDialogThread(
				this);

		// The thread is started and not kept, so nothing here waits for it or stops it.
		trustSimDialogThread.start();
	}

	final void showTrustSimDialog() {
		LogHelper.log("AT", 3, "show trusted sim dialog");
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity. The extra names the dialog fragment class that the activity
		// should host.
		Intent intent = new Intent(ApplicationManager.getInstance().getContext(),
				ScrCBDialogTransperantActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME",
				AddTrustedSimDialog.class.getName());
		ApplicationManager.getInstance().getContext()
				.startActivity(intent);
	}

	final void emptyHook() {
		// Intentionally empty.
	}


	@Override
	public void run() {
		// Any existing overlay is dismissed first, so each run builds a fresh one. Outside modern
		// mode, no overlay is created and blockOverlay stays null.
		synchronized (overlayLock) {
			if (blockOverlay != null) {
				blockOverlay.postDismiss();
				blockOverlay = null;
			}

			// Create full screen block overlay, if not available
			if (blockOverlay == null) {

				if (FeatureFlags.isModernMode()) {

					LogHelper.log("AT", 1,
							" show block screen overlay " + pendingAddress);

					blockOverlay = new PhoneAtFullScreenBlockOverlay();

					// Assigns the same object to the static field again, through the casting
					// setter.
					AntiTheftDeviceBlocker.getInstance().setBlockOverlay(
							blockOverlay);

					// Initialize password reset status to false
					SecurePrefs.putBoolean2(
							ApplicationManager.getAppContext(),
							"Mobsec",
							"KEY_RESET_PASSWORD", false);

					// The pending text is shown as a success toast with the duration argument
					// 10000.
					if (pendingAddress != null)
						UiUtils.showSuccessToast(pendingAddress, 10000);

				}

			} else {
				blockOverlay.postShow();
			}
			// Cleared on every path, so the text is shown for at most one overlay.
			pendingAddress = null;
		}
		
	}


	private void setBlockOverlay(OverlayWindow blockOverlay) {
		// The cast throws ClassCastException for any OverlayWindow that is not a
		// PhoneAtFullScreenBlockOverlay.
		AntiTheftDeviceBlocker.blockOverlay = (PhoneAtFullScreenBlockOverlay) blockOverlay;
	}

	public void dismissOverlay() {
		// Despite its name, this only runs the SIM-change check and leaves the overlay alone.
		calculateSimChangeScenarios();
	}

	
	/**
     * @return source address of sms/call received
     */
    public static String getSourceAddress() {
		// Returns "" when no address is stored, and also after dismissBlockScreen has cleared it.
		return SecurePrefs.getString2(
				ApplicationManager.getAppContext(),
				"Mobsec", prefKeySourceAddress, "");
    }
    
    /**
     * @param source
     *            address of sms/call received
     */
    public static void setSourceAddress(final String source) {
		SecurePrefs.putString2(ApplicationManager.getAppContext(),
				"Mobsec", prefKeySourceAddress, source);
    }
    
	/**
	 * @return source action
	 */
	public static String getSource() {
		// Returns "" when no source is stored. onStop compares the result with SMS_CHANNEL.
		return SecurePrefs.getString2(
				ApplicationManager.getAppContext(),
				"Mobsec", prefKeySource, "");
	}
	
	/**
	 * @param source action
	 */
	public static void setSource(final String source) {
		SecurePrefs.putString2(ApplicationManager.getAppContext(),
				"Mobsec", prefKeySource, source);
	}

}

package com.bratavio.platform.antitheft.backend;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.java.antitheft.CommandQueueManager;
import com.bratavio.java.antitheft.ControlMessages;
import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.apps.util.GpsUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.services.AntitheftJobSchedulerService;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.antitheftsettings.AntitheftCardFragment;
import com.bratavio.platform.antitheft.ui.antitheftsettings.PhoneTrackerCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Anti-theft front controller: the command words, the configured/enabled state, the events the
 * anti-theft service hands on (SMS, calls, airplane mode, SIM), the media responses and the
 * anti-theft and phone-tracker dashboard cards.
 *
 * An SMS whose text is one of the command words followed by the app PIN ("LOCK 1234"), sent by an
 * alternate contact while anti-theft is on, is handed to ControlMessages, which runs it on its own
 * thread.
 */
public class AntitheftController {

	/** Command words, matched ignoring case against the first word of the message text. */
	public static final String MSG_BLOCK = "LOCK";
	public static final String MSG_UNBLOCK = "UNLOCK";
	/** Locate. */
	public static final String MSG_ACTION_4 = "LOCATE";
	/** Wipe. */
	public static final String MSG_ACTION_5 = "WIPE";
	/** Ring. */
	public static final String MSG_ACTION_6 = "RING";
	/** Pick up a call. */
	public static final String MSG_ACTION_7 = "PICKUP";
	/** Call the sender back. */
	public static final String MSG_ACTION_8 = "DIAL";
	/** Media responses: photo, audio recording, video. */
	public static final String MSG_SEND_RESPONSE_1 = "SNAP";
	public static final String MSG_SEND_RESPONSE_2 = "RECORD";
	public static final String MSG_SEND_RESPONSE_3 = "VIDEO";

	private static final String[] COMMANDS = { MSG_BLOCK, MSG_UNBLOCK, MSG_ACTION_4, MSG_ACTION_5,
			MSG_ACTION_6, MSG_ACTION_7, MSG_ACTION_8, MSG_SEND_RESPONSE_1, MSG_SEND_RESPONSE_2,
			MSG_SEND_RESPONSE_3 };

	/** Set while an alternate contact ("trusted friend") is the one the phone is talking to. */
	public static volatile boolean trustedFriendFound = false;

	/** True while the block screen runs as a demo from the customize screen. */
	private static volatile boolean blockScreenActive = false;

	/** Dashboard card ids. */
	static final int CARD_ID_ANTITHEFT = 4;
	static final int CARD_ID_PHONE_TRACKER = 5;

	/** Jobs of AntitheftJobSchedulerService: 26 anti-theft card, 27 phone tracker card. */
	static final int JOB_ANTITHEFT_CARD = 26;
	static final int JOB_PHONE_TRACKER_CARD = 27;

	static final String CARD_ANTITHEFT = "AT";
	static final String CARD_PHONE_TRACKER = "PT";

	private static final long ONE_WEEK_MS = 7L * 24 * 60 * 60 * 1000;
	/** Length of the block screen demo. */
	private static final int BLOCK_SCREEN_DEMO_MS = 30 * 1000;
	/** Wrong passwords or fingerprints before an intruder photo is taken. */
	private static final int WRONG_PASSWORD_ATTEMPTS = 3;
	/** Feature id of anti-theft in ApplicationManager. */
	private static final int FEATURE_ANTITHEFT = 3;

	private static final String PREFS = "Mobsec";

	public AntitheftController() {
	}

	private static Context context() {
		return ApplicationManager.getAppContext();
	}

	// ---- state ----------------------------------------------------------------------------

	/** True once the owner has set up anti-theft (PIN and alternate contacts). */
	public static boolean isAntitheftConfigured() {
		return SecurePrefs.getBoolean(context(), PREFS, "PREF_AT_CONFIGURED", false);
	}

	public static void setAntitheftConfigured(boolean configured) {
		SecurePrefs.putBoolean(context(), PREFS, "PREF_AT_CONFIGURED", configured);
	}

	public static boolean getBlockScreenActive() {
		return blockScreenActive;
	}

	public static void setBlockScreenActive(boolean active) {
		blockScreenActive = active;
	}

	public static int getAlarmIntervalMs() {
		return BLOCK_SCREEN_DEMO_MS;
	}

	public static int getWrongPasswordAttempts() {
		return WRONG_PASSWORD_ATTEMPTS;
	}

	public static boolean isPhoneTrackerCardProcessed() {
		return SecurePrefs.getBoolean(context(), PREFS, "PREF_PT_CARD_PROCESSED", false);
	}

	/** Anti-theft protection is on. */
	public boolean isServiceEnabled() {
		return ApplicationManager.getInstance().isFeatureRunning(FEATURE_ANTITHEFT);
	}

	public void setAntitheftEnabled(boolean enable) {
		if (enable) {
			ApplicationManager.getInstance().enableFeature(FEATURE_ANTITHEFT);
		} else {
			ApplicationManager.getInstance().disableFeature(FEATURE_ANTITHEFT);
		}
		LogHelper.log("AT", 3, "AntitheftController : anti-theft " + (enable ? "on" : "off"));
	}

	/**
	 * Turns protection on or off for the given source (1 is the web console) and updates the
	 * anti-theft card to match.
	 */
	public void applyAntitheftState(boolean enable, int source) {
		LogHelper.log("AT", 3, "AntitheftController : applyAntitheftState " + enable + " from " + source);
		setAntitheftEnabled(enable);
		addAntitheftCard(0);
	}

	public boolean isPendingDialCall() {
		return AntitheftSettings.getInstance().isPendingDialCall();
	}

	public void setPendingDialCall(boolean pending) {
		AntitheftSettings.getInstance().setPendingDialCall(pending);
	}

	/** Remembers the SIM slot the pending call to the owner is to be made from. */
	public void setPendingCallState(int simSlot) {
		SecurePrefs.putInt2(context(), PREFS, "PREF_PENDING_CALL_SLOT", simSlot);
	}

	/** The text of a status message sent to the alternate contacts. */
	public String buildStatusMessage(int messageId) {
		return ResourceUtils.getString(messageId);
	}

	// ---- alternate contacts and PIN ------------------------------------------------------------

	/**
	 * True when anti-theft has lost what it needs to work: the PIN or every alternate contact.
	 * When disable is set, protection is then turned off and the owner has to set it up again.
	 */
	public static boolean handleEmptyAlternateContacts(boolean disable) {
		boolean corrupted = !SettingsFacade.isLockEnabled() || new ContactNumberRegistry().getContacts().isEmpty();
		if (corrupted && disable) {
			LogHelper.log("AT", 3, "AntitheftController : PIN or alternate contacts missing, anti-theft off");
			new AntitheftController().setAntitheftEnabled(false);
			setAntitheftConfigured(false);
		}
		return corrupted;
	}

	/**
	 * With nothing set up yet, protection starts in the default state (1 on, anything else off)
	 * only when the PIN and an alternate contact are there.
	 */
	public void handleEmptyAlternateContacts(int defaultState) {
		if (!handleEmptyAlternateContacts(false)) {
			setAntitheftConfigured(true);
			setAntitheftEnabled(defaultState == 1);
		}
	}

	/**
	 * Before blocking: true (and nothing is blocked) when the PIN or the alternate contacts are
	 * missing, since the owner could then never unlock the phone.
	 */
	public static boolean checkAlternateContactsAndBlock(boolean disable) {
		return handleEmptyAlternateContacts(disable);
	}

	// ---- events of the anti-theft service -----------------------------------------------------

	/**
	 * Start sequence: a phone that was blocked before the app stopped is blocked again.
	 */
	public void handleAppRestart() {
		if (AntitheftSettings.getInstance().isPhoneBlocked()) {
			LogHelper.log("AT", 3, "AntitheftController : phone was blocked, block screen again");
			AntiTheftDeviceBlocker.getInstance().submitEvent(null, null);
		}
	}

	public void checkAllAntitheftServices2() {
		if (isServiceEnabled()) {
			checkAlternateContactsAndBlock(true);
		}
	}

	/** Trusts the SIM(s) in the phone now. */
	public void logTrustedSim() {
		new TrustedSimController(context()).addSim();
	}

	public void startSimChangeDetector() {
		SimChangeMonitor.handleSimChangeEvent();
	}

	/**
	 * Event 1: an incoming SMS, a TransferRequest holding channel, sender and text. Returns 1 when
	 * the SMS was a command with the PIN from an alternate contact (it is then kept out of the
	 * inbox), else 2.
	 */
	public int onIncomingSms(Object data) {
		if (!(data instanceof TransferRequest)) {
			return 2;
		}
		TransferRequest sms = (TransferRequest) data;
		String command = parseCommand(sms.getPath());
		if (command == null) {
			return 2;
		}
		String sender = sms.getValue();
		if (!isServiceEnabled()) {
			LogHelper.log("AT", 3, "AntitheftController : command " + command + " ignored, anti-theft is off");
			return 2;
		}
		if (!new ContactNumberRegistry().containsNumber(sender)) {
			LogHelper.log("AT", 3, "AntitheftController : command " + command + " ignored, sender is not an alternate contact");
			return 2;
		}
		String[] words = sms.getPath().trim().split("\\s+", 2);
		if (!AntitheftSettings.getInstance().checkCommand(words.length > 1 ? words[1] : null, command)) {
			LogHelper.log("AT", 3, "AntitheftController : command " + command + " ignored, PIN check failed");
			return 2;
		}
		ControlMessages.startControlThread(command, TransferRequest.SMS_CHANNEL, sender);
		return 1;
	}

	/** The command word the text starts with, or null. */
	static String parseCommand(String text) {
		if (text == null) {
			return null;
		}
		String word = text.trim().split("\\s+")[0];
		for (String command : COMMANDS) {
			if (command.equalsIgnoreCase(word)) {
				return command;
			}
		}
		return null;
	}

	/**
	 * Event 3: an incoming call. data is the caller's number. A call from an alternate contact while
	 * the phone is blocked marks a trusted friend.
	 */
	public int onIncomingCall(Object data) {
		if (data instanceof String && AntitheftSettings.getInstance().isPhoneBlocked()
				&& new ContactNumberRegistry().containsNumber((String) data)) {
			trustedFriendFound = true;
		}
		return 2;
	}

	/** Event 6: the call ended. A pending call back to the owner is done with. */
	public int onCallEnded(Object data) {
		AntitheftSettings settings = AntitheftSettings.getInstance();
		if (settings.isPendingDialCall()) {
			settings.setCallEnded(true);
		}
		trustedFriendFound = false;
		return 2;
	}

	/** Event 21: airplane mode switched. Turning it on blocks the phone when that is set. */
	public int onAirplaneModeChanged() {
		boolean airplaneOn = Settings.Global.getInt(context().getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		if (airplaneOn && isServiceEnabled() && AntitheftSettings.getInstance().isBlockOnAirplane()) {
			blockForAirplaneMode();
		}
		return 2;
	}

	public void blockForAirplaneMode() {
		if (checkAlternateContactsAndBlock(true)) {
			return;
		}
		String reason = ResourceUtils.getString(AntiTheftStrings.at_setting_title_block_on_airplane);
		SecurePrefs.putString(context(), PREFS, "PREF_BLOCK_REASON", reason);
		AntitheftHelper.executeCommand(2, null, reason);
	}

	/**
	 * snap, record and video commands: the media is made and sent back to the sender through the
	 * command queue.
	 */
	public static void sendResponse(String command, String sender, String source) {
		LogHelper.log("AT", 3, "AntitheftController : sendResponse " + command + " via " + source);
		CommandQueueManager.getInstance().dispatchCommand(new ATCommand(command, sender, source));
	}

	public static void onAppUpgrade(int currentVersion, int pendingVersion) {
		LogHelper.log("AT", 3, "AntitheftController : upgrade " + currentVersion + " -> " + pendingVersion);
		// Installs that had anti-theft running before the configured flag existed keep it.
		if (!isAntitheftConfigured() && new AntitheftController().isServiceEnabled()
				&& !handleEmptyAlternateContacts(false)) {
			setAntitheftConfigured(true);
		}
	}

	// ---- cards -----------------------------------------------------------------------------------

	/**
	 * Shows the "anti-theft is off" card while protection is off and removes it when it is on.
	 * retryLimit is how many times the card job may come back; it is only logged.
	 */
	public void addAntitheftCard(int retryLimit) {
		LogHelper.log("AT", 3, "AntitheftController : addAntitheftCard " + retryLimit);
		if (isServiceEnabled()) {
			DashboardCardManager.getInstance().removeCard(CARD_ID_ANTITHEFT);
			SecurePrefs.putBoolean(context(), PREFS, "PREF_AT_CARD_ADDED", false);
		} else {
			DashboardCardManager.getInstance().addCard(AntitheftCardFragment.class, CARD_ID_ANTITHEFT);
			SecurePrefs.putBoolean(context(), PREFS, "PREF_AT_CARD_ADDED", true);
		}
	}

	/**
	 * Shows the phone tracker card while anti-theft is on and location is off; otherwise removes
	 * it.
	 */
	public void processPhoneTrackerCard() {
		SecurePrefs.putBoolean(context(), PREFS, "PREF_PT_CARD_PROCESSED", true);
		if (isServiceEnabled() && !GpsUtils.isGpsProviderEnabled(context())) {
			DashboardCardManager.getInstance().addCard(PhoneTrackerCardFragment.class, CARD_ID_PHONE_TRACKER);
		} else {
			DashboardCardManager.getInstance().removeCard(CARD_ID_PHONE_TRACKER);
		}
	}

	public void scheduleOneWeekPhoneTrackerCardAlarm() {
		handlePromoCardAlarm(System.currentTimeMillis() + ONE_WEEK_MS, CARD_PHONE_TRACKER);
	}

	/**
	 * Schedules the card job for cardId at alarmTime and keeps both, so that
	 * AntitheftHelper.checkPendingAlarmEvents can schedule it again after a restart. A time already
	 * past runs the job at once.
	 */
	public void handlePromoCardAlarm(long alarmTime, String cardId) {
		SecurePrefs.putLong(context(), PREFS, "KEY_AT_END_TIME", alarmTime);
		SecurePrefs.putString(context(), PREFS, "KEY_AT_CARD", cardId);
		int jobId = CARD_PHONE_TRACKER.equals(cardId) ? JOB_PHONE_TRACKER_CARD : JOB_ANTITHEFT_CARD;
		long delay = Math.max(0, alarmTime - System.currentTimeMillis());
		JobScheduler scheduler = (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler == null) {
			return;
		}
		JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context(), AntitheftJobSchedulerService.class))
				.setMinimumLatency(delay).setOverrideDeadline(delay + 60 * 1000).build();
		scheduler.schedule(job);
	}
}

/*
 * Static entry points for the antitheft feature, with no instances and no state of their own
 * except a counter. Most methods pass straight through to the AntitheftSettings and ATQueue
 * singletons, to AntitheftController or to PushHelper. The rest route incoming messages to the
 * push or SIM path, start the queue service, a background thread or the antitheft screen, read
 * locations, and build the dashboard entry. showBlockScreenForAdmin leaves the device untouched
 * unless permissions and configuration both check out.
 */
package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.java.antitheft.ControlMessages;
import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.download.DownloadRecord;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.GpsUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.ATQueueService;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.antitheft.backend.PickupCallResponder;
import com.bratavio.platform.antitheft.backend.RequestFactory;
import com.bratavio.platform.antitheft.backend.SimChangeMonitor;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.atqueue.ATQueue;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.ijijijljiijijliilllil.PushHelper;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.location.LocationConstants;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class AntitheftUtil {
	/**
	 * Passed as the last argument to every block request that showBlockScreenForAdmin builds.
	 */
	private static int counter = 0; 
	
	public static boolean isAntitheftEnabled() {
		return AntitheftSettings.getInstance().isAntitheftEnabled();
	}
	
	public static boolean isPhoneBlocked() {
		return AntitheftSettings.getInstance().isPhoneBlocked();
	}
	
	/**
	 * On Marshmallow or later the method returns early unless every permission from
	 * AntitheftHelper is granted. On older versions it skips that check and only requires
	 * antitheft to be configured.
	 */
	public static void showBlockScreenForAdmin() {
		if(DeviceInfo.isMarshmallowOrLater() && 
				!PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions())) {
			LogHelper.log("AT", Log.DEBUG,"AntitheftUtil : showBlockScreenForAdmin : Permission Denied");
			return;
		} else if(!AntitheftController.isAntitheftConfigured()) {
			LogHelper.log("AT", 1,"AntitheftUtil : showBlockScreenForAdmin : Antitheft not Configured so returning");
			return;
		}
		// The same reason text is used as the request's description and is also written to secure
		// preferences.
		String blockReason = ApplicationManager.getInstance().getContext()
				.getString(AntiTheftStrings.msg_at_report_reason_device_admin_deactivate);
		
		DownloadRecord request = RequestFactory.createRequest(System.currentTimeMillis(),ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_for_device_admin_deactivation), blockReason, AntitheftUtil.counter);
		// The reason is stored under the "Mobsec" preferences before any block flag is set.
		SecurePrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_BLOCK_REASON", blockReason);
		// The static blockActive flag is raised before submitEvent runs, so the blocker already
		// sees an active block while it handles the event.
		AntiTheftDeviceBlocker.blockActive = true;
		// The notify-on-SIM-change flag and the phone's blocked state are switched on before the event is
		// submitted, whatever they were before.
		AntitheftSettings.getInstance().setNotifyOnSimChangeEnabled(true);
		AntitheftSettings.getInstance().setPhoneBlocked(true);
		String smsMessage = ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_for_device_admin_deactivation);
		// The report label is used twice: as the request title and as the SMS text handed to the
		// blocker.
		AntiTheftDeviceBlocker.getInstance().submitEvent(request, smsMessage);
		
		// The active card id is set last, after the event has been submitted.
		AntitheftHelper.setActiveCardId(ResourceUtils.getString(AntiTheftStrings.ga_at_reason_device_admin));
	}
	
	public static void setCallForwardingActive(boolean isEnabled) {
		PickupCallResponder.forwardServiceActive = isEnabled;
	}

	public static void placeholder(boolean val) {
		// Intentionally does nothing.
	}

	/**
	 * Each call builds a fresh registry and adds the contacts one at a time in list order. An
	 * empty list adds nothing, and a null list throws a NullPointerException in the for-each loop.
	 */
	public static void addContacts(ArrayList<IContact> contacts) {
		ContactNumberRegistry contactNumberRegistry = new ContactNumberRegistry();
		for(IContact contact : contacts){
			contactNumberRegistry.addContact(contact);
		}
	}
	
	public static void logAtStatus() {
		// The string returned by addSim on a new TrustedSimController is what gets logged, so
		// calling this method also performs that add.
		LogHelper.log("AT", Log.DEBUG, 
				new TrustedSimController(ApplicationManager.getInstance().getContext()).addSim());
	}
	
	// Facade methods
	public static void logMessage(String channel, String sender, String body, int level) {
		// Only a channel equal to the HTTP constant goes to PushUtils. Any other value goes to
		// SimChangeMonitor with the same sender, body and level.
		if(TransferRequest.HTTP_CHANNEL.equals(channel))
			PushUtils.logEvent(channel, sender, body, level);
		else
			SimChangeMonitor.sendMessage(channel, sender, body, level);
	}
	
	public static void notifyEvent(long time, String title, String message, int level) {
		
	}
	
	public static void startBackgroundThread() {
		// Every call starts a new thread, so two calls run two AlternateContactSmsThread instances
		// at once.
		new AlternateContactSmsThread().start();
	}
	
	public static String formatOtpMessage(String otp) {
		// The resource string acts as the format pattern, and the otp fills its placeholder.
		return String.format(ResourceUtils.getString(AntiTheftStrings.phone_msg_settings_otp_sms), otp);
	}
	
	public static JsonMessage getAntitheftSettingsMessage() {
		return PushHelper.getAntitheftSettingsMessage();
	}
	
	public static boolean isAllowedNumber(String number) {
		// A fresh registry is created for every lookup.
		return new ContactNumberRegistry().containsNumber(number);
	}
	
	public static String processAntitheftSettingsMessage(String message) {
		return PushHelper.processAntitheftSettingsMessage(message);
	}
	
	public static void startQueueService() {
		Intent intent = new Intent(ApplicationManager.getInstance().getContext(),ATQueueService.class);
		ApplicationManager.getInstance().getContext().startService(intent);
	}
	
	public static void setPushToken(String value) {
		ATQueue.getInstance().setPushToken(value);
	}
	
	public static String getPushToken() {
		return ATQueue.getInstance().getPushToken();
	}
	
	public static void enableAtIfDisabled() {
		// The state is applied only when PushHelper reports antitheft as disabled. An already
		// enabled device is left as it is.
		if(!PushHelper.getAntitheftEnabled()) {
			LogHelper.log("PUSH NOTIFICATION", Log.DEBUG, "PushCommunicationManager.enableAtIfDisabled(): AT enabled");
			new AntitheftController().applyAntitheftState(true, 1);
		}
	}
	
	public static void startControlThread(String sender, String channel, String body) {
		// The thread is always started on the HTTP channel constant.
		ControlMessages.startControlThread(sender, TransferRequest.HTTP_CHANNEL, body);
	}
	
	public static void logWithTagAndFlag(String sender, String channel, String body, boolean flag) {
		// The enabled flag is set before the thread starts, so the thread already sees the new
		// value when it begins.
		ControlMessages.setEnabled(flag);
		ControlMessages.startControlThread(sender, TransferRequest.HTTP_CHANNEL, body);
	}
	
	public static void startSenderThread(String sender, String channel, String body, String extra) {
		ControlMessages.startSenderThread(sender, TransferRequest.HTTP_CHANNEL, body, extra);
	}
	
	/**
	 * Returns true when the enabled state was applied directly. Returns false when configuration
	 * or permissions are missing and the password-protected antitheft screen was opened instead.
	 * The intent is built with the application context but started with the caller's context.
	 */
	public static boolean launchOrRequestPassword(Context context, boolean enabled) {
		boolean ret = true;
		boolean hasAllPermission = PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions());
		if(AntitheftController.isAntitheftConfigured() && hasAllPermission)
			AntitheftUtil.setAtEnabledState(enabled);
		else {
			Intent intent = new Intent(ApplicationManager.getInstance().getContext(),ScrAntitheftUiActivity.class);
			intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
			context.startActivity(intent);
			ret = false;
		}
		return ret;
	}
	public static void setAtEnabledState(boolean enable){
		new AntitheftController().setAntitheftEnabled(enable);
	}
	
	public static Object getLocationByProvider(String provider, String extra) {
		// Starts LocationHelper and then looks up the entry for the provider. An
		// IllegalStateException from the lookup is logged, and null is returned in its place.
		LocationEntry entry = null;
		LocationHelper.start(ApplicationManager.getAppContext(), null);
		try {
			entry = LocationHelper.findEntry(provider);
		} catch (IllegalStateException e) {
			LogHelper.log("AT", 
					Log.WARN,"AntitheftUtil:getLocation " +e);
		}
		return entry;
	}
	
	/**
	 * The location is cast back to LocationEntry, so passing an object returned by
	 * getLocationByProvider or getPushLocation works, and any other non-null type throws
	 * ClassCastException.
	 */
	public static void sendLocationResponse(String sender, String command, String message, Object location, int type) {
		AntitheftHelper.sendResponse(sender, command, message, (LocationEntry)location, type);
	}
	
	public static boolean isAntitheftConfigured() {
		return AntitheftSettings.getInstance().isAntitheftConfigured();
	}
	
	public static boolean checkAntitheftConfigured() {
		// isAntitheftConfigured is evaluated twice, once for the log message and once for the
		// return value.
		LogHelper.log("AT", Log.DEBUG, 
				"AntitheftUtil : isAntitheftConfigured " + 
				AntitheftController.isAntitheftConfigured());
		return AntitheftController.isAntitheftConfigured();
	}
	
	public static Object getPushLocation() {
		// Works like getLocationByProvider, with the provider fixed to the HTTP location type.
		LocationEntry entry = null;
		LocationHelper.start(ApplicationManager.getAppContext(), null);
		try {
			entry = LocationHelper.findEntry(LocationConstants.TYPE_HTTP);
		} catch (IllegalStateException e) {
			LogHelper.log("AT", Log.WARN,"AntitheftUtil :getLocationPush: " +e);
		}
		return entry;
	}
	
	public static void initAntitheft(Context context) {
		AntitheftHelper.launchSummaryScreenWithPassword(context);
	}
	
	public static String getLastLockTime() {
		return ATQueue.getInstance().getLastLockTime();
	}
	
	public static String getLastImageTime() {
		return ATQueue.getInstance().getLastImageTime();
	}
	
	public static String getLastAudioTime() {
		return ATQueue.getInstance().getLastAudioTime(); 
	}
	
	public static String getStoredName() {
		return ATQueue.getInstance().getLastLockTime();
	}
	
	public static String getLastPickupTime() {
		return ATQueue.getInstance().getLastPickupTime();
	}
	
	public static String getLastDialTime() {
		return ATQueue.getInstance().getLastDialTime();
	}
	
	/**
	 * Picks one of three dashboard entries. If the service is off, the entry carries str_off. If
	 * it is on and GPS is enabled, the entry carries the tracker-on label, placed in the argument
	 * slot where the other branches pass -1. If it is on and GPS is off, the entry carries the
	 * tracker-off label.
	 */
	public static Object createSettingsEntry() {
		DashboardActionEntry actionEntry = null;
		boolean isGpsOn = GpsUtils.isGpsProviderEnabled(ApplicationManager.getAppContext());
		LogHelper.log("AT", Log.DEBUG,"Event received to launch antitheft settings");
		Intent intentToLaunch = new Intent(ApplicationManager.getInstance().getContext(), ScrAntitheftUiActivity.class);
		// NEW_TASK is needed because startActivity may be called from a non-activity context.
		// SINGLE_TOP is then added to the same Intent object through the final alias.
		intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Intent selectedIntent = intentToLaunch;
		selectedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Marks the launch as password protected, the same extra that launchOrRequestPassword
		// sets.
		selectedIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		if(!new AntitheftController().isServiceEnabled()) {
			actionEntry = DashboardEntry.createAction(18, 
					AntiTheftStrings.lbl_antitheft_title, 3, 
					AntiTheftStrings.str_off, -1, null, selectedIntent, true);
		} else {
			if(isGpsOn ) {
				actionEntry = DashboardEntry.createAction(18, 
						AntiTheftStrings.lbl_antitheft_title, 3, -1, 
						AntiTheftStrings.lbl_sub_menu_phone_tracker_on, null, selectedIntent, true);
			} else {
				actionEntry = DashboardEntry.createAction(18, 
						AntiTheftStrings.lbl_antitheft_title, 3, 
						AntiTheftStrings.lbl_sub_menu_phone_tracker_off, -1, null, selectedIntent, true);
			}
		}
		// The entry is checked only when code 3 is supported and premium has either not lapsed or
		// isPremiumOrTrialOver returns true.
		if(FeatureFlags.isSupportedCode(3)) {
			if ((!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()) 
					|| ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()) {
				actionEntry.setChecked(true);
			}
		}
		
		return actionEntry;
	}
	
    public static List<IContact> getContacts() {
        return new ContactNumberRegistry().getContacts();
    }
	
	public static void setBlockOnSimChangeEnabled(boolean result) {
		AntitheftSettings.getInstance().setBlockOnSimChangeEnabled(result);
	}
	
	public static void handleSimChangeEvent() {
		SimChangeMonitor.handleSimChangeEvent();
	}
	
	public static void calculateSimChangeScenarios() {
		AntiTheftDeviceBlocker.getInstance().calculateSimChangeScenarios();
	}
	
	/**
	 * Both flags start as true, so without advance FDN only the auto-answer setting decides the
	 * outcome. With advance FDN, for example when code 3 is supported but premium has not lapsed,
	 * isCallLogBrowse becomes false and no listener is registered.
	 */
	public static void startServiceIfEnabled() {
		boolean isLicensed = true;
		boolean isCallLogBrowse = true;
		if(FeatureFlags.isAdvanceFdn()) {
			 isLicensed = FeatureFlags.isSupportedCode(3);
			 isCallLogBrowse = isLicensed && ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed();
		}
		if(isLicensed && isCallLogBrowse) {
			// The policy handler's flag 3 is cast to AntitheftService, and the call listener is
			// registered on it.
			if(ATQueue.getInstance().isAutoAnswerEnabled()) {
				((AntitheftService)ApplicationManager.getInstance().getPolicyHandler().getFlag(3)).registerCallListener();
			}
		}
	}
}

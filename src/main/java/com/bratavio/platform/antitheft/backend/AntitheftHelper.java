package com.bratavio.platform.antitheft.backend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.download.DownloadRecord;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.common.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.GpsUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.alerts.SecureDeleteHelper;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftConfig;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationHelper;

public class AntitheftHelper {
	
	/**
	 * This is a public static field, so it can be changed without going through setActiveCardId.
	 */
	public static String activeCardId= null;
	public static boolean protectionActive= false;
	
	/**
	 * method handling all at services and calling services accordingly.
	 * @param commandId
	 * @param channelName
	 * @param sourceAddress
	 */
	public static void executeCommand(int commandId, String channelName, String sourceAddress) {
		// Command IDs outside 1 to 8 are ignored without logging.
		switch (commandId) {

		case 1:
			
			LockPhoneWithMessageService.startLock(getSourceCode(channelName), channelName, sourceAddress);
			
			break;
	
		case 2:
			
			LockPhoneService.getInstance().start(getSourceCode(channelName),channelName,sourceAddress); 
			
			break;
			
		case 3:
			
			LogHelper.log("AT", Log.DEBUG,"command Unlock with message service start");
			new UnlockPhoneTask(channelName, sourceAddress).startThread();
						
			break;
			
		case 4:
			
			LocationReporter reporter = new LocationReporter(channelName,sourceAddress);
			
			// The reporter is started before the lookup. If findEntry throws
			// IllegalStateException, the error is only logged and the reporter is not stopped
			// here.
			LocationHelper.start(ApplicationManager.getAppContext(), reporter);
			
			try {
				LocationHelper.findEntry(channelName);
			} catch (IllegalStateException e) {
				
				LogHelper.log("AT", Log.WARN,"AT helper :GET_LOCATION: "+e);
			}
			
			break;
		
		case 5:

			SecureDeleteHelper.deleteSecurely(getSourceCode(channelName), channelName, sourceAddress);
			
			break;
			
		case 6:
			
			LogHelper.log("AT", Log.DEBUG,"command ring service start");
			
			RingService.getInstance().start(channelName, sourceAddress);

			break;
			
		case 7:
			
			LogHelper.log("AT", Log.DEBUG,"command pickup service start");

			new PickupCallResponder(channelName, sourceAddress).start();
						
			break;
			
		case 8:
			
			LogHelper.log("AT", Log.DEBUG,"command dial service start");
			
			new DialCallTask(channelName, sourceAddress).start();
	
			break;

		}

	}
	public static void startServiceWithArgs(int commandId, String channelName,String sourceAddress,String args) {
		LogHelper.log("AT", 1,"AT helper start service "+commandId);
		
		// Only commands 7 and 8 take extra args; any other ID is logged and then ignored.
		switch(commandId){
		
		case 7:

			new PickupCallResponder(channelName, sourceAddress,args).start();					
					
			break;
			
		case 8:
			
			new DialCallTask(channelName, sourceAddress,args).start();
	
			break;
			
		}
	}
	
	public static void startServiceFromSource(int commandId , DownloadRecord downloadRecord, String sourceId) {
		LogHelper.log("AT", 1,"AT helper start service2 "+commandId+":"+sourceId);
		
		// Only command 2 can be started from a download record.
		switch(commandId){
		
		case 2:
			
			LockPhoneService.getInstance().startWithCallback(downloadRecord, sourceId);
					
					break;
			
		}
	}
	
	public static void setActiveCardId(String cardId){
		activeCardId = cardId;
	}
	
	public static String getActiveCardId(){
		return activeCardId;
	}
	
	public void postMessage(int messageType){
		
		Message message= new Message();
		message.what = messageType;
		// The handler receives this helper instance as the message payload.
		message.obj=this;
		
		BackgroundHandler.newLooper().sendMessage(message);
		
	}
	
	public static void sendMessage(String channelName, String toAddress,
			String strMessage) {

		// This always sends through SIM slot zero; use sendMessageWithType to pick another card.
		sendMessageWithType(channelName, toAddress, strMessage,
				TelephonyInfo.SLOT_ZERO);

	}
	
	public static void sendMessageWithType(String channelName, String toAddress,
			String strMessage, int card) {

		LogHelper.log("AT", Log.DEBUG, "AntitheftServices -> sendMessage() -> Sending message:" + strMessage);

		SmsSendTask.send(channelName, toAddress,
				strMessage, card);

	}
	
	
	public static void checkPendingAlarmEvents() {
		
		LogHelper.log("AT", Log.DEBUG, " AntitheftService : checkPendingAlarmEvents()");

		// 0 is the default when nothing is stored, so only a positive end time re-arms the alarm.
		// cardId may be "" if it was never saved.
		long alarmTime =  SecurePrefs.getLong(ApplicationManager.getAppContext(),"Mobsec",  "KEY_AT_END_TIME", (long)0);
		
		String cardId = SecurePrefs.getString(ApplicationManager.getAppContext(), "Mobsec",	"KEY_AT_CARD", "");
		
		if(alarmTime>0){
			
			LogHelper.log("AT", 1, "AntitheftService : Found pending alarm event, register it again for "+cardId);
			
			new AntitheftController().handlePromoCardAlarm(alarmTime, cardId);
		}
	}
	
	public static void checkForAlreadyAddedCards() {

		boolean isPTcardAdded = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",   "PREF_PT_CARD_ADDED", false);
		
		boolean isATcardAdded = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",   "PREF_AT_CARD_ADDED", false);
		
		LogHelper.log("AT", 1, " AntitheftService : checkForAlreadyAddedCards()"+isPTcardAdded);

		// The two flags are checked independently, and each card type gets its own controller.
		// Both can run in one call.
		if(isPTcardAdded){
			
			new AntitheftController().processPhoneTrackerCard();
		}
		if(isATcardAdded){
			
			new AntitheftController().addAntitheftCard(AntitheftConfig.retryLimit);
		}
		
	}
	
	public static String[] getRequiredPermissions(){
		
		EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
		
		String [] requiredPermissionsForAll = {
												Manifest.permission.CAMERA,
												Manifest.permission.SEND_SMS, 
												Manifest.permission.READ_SMS,
												Manifest.permission.RECEIVE_SMS,
												Manifest.permission.READ_CONTACTS,
												Manifest.permission.WRITE_CONTACTS,
												Manifest.permission.READ_CALENDAR,
												Manifest.permission.WRITE_CALENDAR,
												Manifest.permission.CALL_PHONE,
												Manifest.permission.RECORD_AUDIO,
												Manifest.permission.WRITE_CALL_LOG,												
												Manifest.permission.READ_CALL_LOG,
												Manifest.permission.ACCESS_COARSE_LOCATION,
												Manifest.permission.ACCESS_FINE_LOCATION,
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.READ_PHONE_STATE,
												Manifest.permission.SYSTEM_ALERT_WINDOW ,
												"L_WRITE_SD_CARD",
												Manifest.permission.GET_ACCOUNTS,
												Manifest.permission.ACCESS_NOTIFICATION_POLICY
                                            };
		
		
		String[] requiredPermissionsForAllExceptPreInstall={
				
				Manifest.permission.CAMERA,
				Manifest.permission.SEND_SMS, 
				Manifest.permission.READ_SMS,
				Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR, 
				android.Manifest.permission.SYSTEM_ALERT_WINDOW, 
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"L_WRITE_SD_CARD",
				Manifest.permission.GET_ACCOUNTS
		};

		// && binds tighter than ?:, so the shorter list is used only when isAdvanceFdn holds and
		// either code 3 is unsupported or no launch is recorded. That list leaves out CALL_PHONE,
		// RECORD_AUDIO, both call-log permissions and ACCESS_NOTIFICATION_POLICY.
		return FeatureFlags.isAdvanceFdn() &&
				(!FeatureFlags.isSupportedCode(3) ||
						!buildInfo.hasPremiumLapsed())?requiredPermissionsForAllExceptPreInstall:requiredPermissionsForAll;
	}

	public static String[] getOverlayPermissions(){
		return new String[]{
				android.Manifest.permission.SYSTEM_ALERT_WINDOW
		};
	}
	
	public static void launchSummaryScreenWithPassword(Context context) {
		
		LogHelper.log("AT", Log.DEBUG, "card : launchSummaryScreenWithPassword() : ");

		Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrAntitheftUiActivity.class);
		
		// The intent is built from the application context but started from the caller's context.
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		
		context.startActivity(intent);
		
	}
	public static void sendResponse(String channelName, String sourceAddress, String dateTime,LocationEntry locationEntry,int Status){

		LogHelper.log("AT", Log.DEBUG, "AntitheftHelper.sendResponse() :status : "+Status+"  source: "+channelName+"   sourceAddress:"+sourceAddress);

		// status codes other than 1, 2 and 3 are passed on unchanged
		int ReasonId = Status;

		// Status 2 becomes 816 only for a cell-id fix over the HTTP channel. Any other status-2
		// response becomes 771.
		if (Status == 2) {
			
			if( TransferRequest.HTTP_CHANNEL.equals(channelName) && locationEntry.isCellId()){
				
				ReasonId = 816;
			
			}else{
				ReasonId = 771;
			
			}
		} else if (Status == 3) {
			
			ReasonId = 772;
		
		}else if(Status == 1){
		
			if(TransferRequest.SMS_CHANNEL.equals(channelName)){
				
				ReasonId = 773;
			
			}else{
				
				if(GpsUtils.isGpsProviderEnabled(ApplicationManager.getAppContext())
						|| DeviceInfo.isNetworkProviderEnabled(ApplicationManager.getAppContext())){
					
					ReasonId = 773;
				
				}else{	
					
					ReasonId = 812;
				}
			}
		}
		
		LogHelper.log("AT", Log.DEBUG, "AntitheftHelper.sendResponse(): LOCATION_STATUS: "+ReasonId);
		
		try {
			
			if (TransferRequest.SMS_CHANNEL.equals(channelName)){
				
				if (locationEntry != null) {
					String formattedTimeStamp = "";
					String message = "";
					// The timestamps use the time of sending, not the time of the fix. The same
					// array feeds both URL formats.
					String [] timestamp = getGpsTimestamps();
					String locationType = "";
					if(locationEntry.isCellId()){
							String cellInfoUrlPreFix = ResourceUtils.getString(AntiTheftStrings.loc_url);
							String lat = locationEntry.getFirstValue();
							String lng = locationEntry.getSecondValue();
							String mnc = locationEntry.getMnc();
							String mcc = locationEntry.getMcc();
							// The argument order must match the placeholder order in
							// final_cellinfo_url. Lat and lng are taken from getFirstValue and
							// getSecondValue as they stand.
							formattedTimeStamp = String.format(ResourceUtils.getString(AntiTheftStrings.final_cellinfo_url), cellInfoUrlPreFix, lat, lng, mcc,mnc,timestamp[0],timestamp[1]);
							message = String.format(ResourceUtils.getString(AntiTheftStrings.msg_cell_info_values), formattedTimeStamp);
					}else{
						locationType = ResourceUtils.getString(AntiTheftStrings.loc_url);
						String lat = locationEntry.getFirstValue();
						String lng = locationEntry.getSecondValue();
						formattedTimeStamp = String.format(ResourceUtils.getString(AntiTheftStrings.final_gps_url),locationType, lat, lng,timestamp[0],timestamp[1]);
						message = String.format(ResourceUtils.getString(AntiTheftStrings.msg_gps_location_values), lat, lng, formattedTimeStamp);

					}
					// Every SMS reply that carries a location is logged with 771, whatever
					// ReasonId was computed above.
					AntitheftUtil.logMessage(channelName, sourceAddress, message,771);
				} else {

					if(Status == 1){
						
						if(GpsUtils.isGpsProviderEnabled(ApplicationManager.getAppContext())
								|| DeviceInfo.isNetworkProviderEnabled(ApplicationManager.getAppContext())){
							
							AntitheftUtil.logMessage(channelName, sourceAddress, ResourceUtils.getString(AntiTheftStrings.msg_at_location_unavailable), 773);
						
						}else{
							
							AntitheftUtil.logMessage(channelName, sourceAddress, ResourceUtils.getString(AntiTheftStrings.msg_at_no_location),773);
						}
					}else if(ReasonId == 772){
						
						String msgStr = ResourceUtils.getString(AntiTheftStrings.msg_at_send_loc_later);
						LogHelper.log("AT", Log.DEBUG, "LocationInterfaceHelper.sendRespone(): "+msgStr);
						AntitheftUtil.logMessage(channelName, sourceAddress, msgStr, 772);
					}
				}
			} else {
				
				// 809 and 819 can only arrive as raw status values passed through unchanged. Only
				// these two use the overload that carries dateTime.
				if(ReasonId==809 || ReasonId==819){
					
					PushUtils.logEvent(sourceAddress, dateTime,ReasonId,locationEntry);
					
				}else if(ReasonId==772){
					
				
				}else{
					
					PushUtils.logEvent(sourceAddress, ReasonId, locationEntry);
				
				}
					
			}
		} catch (Exception e) {
			
			LogHelper.logException("AT", Log.WARN, "LocationInterfaceHelper.sendRespose(): Exception: ", e);	
		}

	}
		
	/**
	 * @return the date and time in the gps url format.
	 */
	private static String[] getGpsTimestamps(){
		// Index 0 holds the date and index 1 holds the time, in the order the URL formats expect.
		String [] timestamp =new String [2];
		String dateFormat = ResourceUtils.getString(AntiTheftStrings.format_date_gps_loc);
		String timeFormat = ResourceUtils.getString(AntiTheftStrings.format_time_gps_loc);
		// Date and time are both formatted from one reading, so they can never straddle midnight.
		long now = System.currentTimeMillis();
		String date =DateTimeUtils.formatMillisWithPattern(now, dateFormat);
		String time = DateTimeUtils.formatMillisWithPattern(now, timeFormat);
		timestamp[0]=date;
		timestamp[1]=time;
		return timestamp;
	}

	public static int getSourceCode(String channelName) {
		
		int sourceCode=0;
		
		// The blank check comes first, so a null channel yields 0 instead of failing in equals.
		// Only the HTTP channel maps to 1.
		if(!StringUtils.isBlank(channelName) && channelName.equals(TransferRequest.HTTP_CHANNEL))
			sourceCode=1;
		
		return sourceCode;
	}
}

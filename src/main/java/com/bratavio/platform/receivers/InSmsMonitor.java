/*
 * Intercepts incoming SMS broadcasts, joins the parts from each sender into one TransferRequest,
 * and passes each request to the application manager's core event filter. When the filter returns
 * 1, the broadcast is aborted and an SmsMonitorTask is posted to a background looper two seconds
 * later. parsePdus builds the map from sender to request, and buildQhMessage creates each request
 * with the earlier text from that sender as a prefix.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.BackgroundHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InSmsMonitor extends BroadcastReceiver {
	
	/**
	 * Resolved once when the class loads, so ApplicationManager must already have a context by
	 * then.
	 */
	private static final String blockedSmsText = ApplicationManager.getInstance().getContext().getString(AnalyticsStrings.msg_notification_sms_blocked);

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Map<String, TransferRequest> map = parsePdus(intent);
		
		if(map == null)
			return;
	
		Set<String> originatingAddresses = map.keySet();
		if(originatingAddresses == null)
			return;
		
		for(String originatingAddress: originatingAddresses) {
			
			// A NullPointerException for one sender is logged, and the loop goes on with the next
			// sender.
			try {
			
				TransferRequest qm = map.get(originatingAddress);
				
				int filterResult = ApplicationManager.getInstance().notifyCoreEvent(22,qm,1);
		
				// Only a result of 1 blocks the message; any other value lets the broadcast
				// continue.
				if(filterResult == 1) {
					// Takes effect only on an ordered broadcast, where it stops lower-priority
					// receivers from getting the SMS.
					abortBroadcast();
					scheduleDelayedAction(qm);
				}
				
			} catch (NullPointerException e) {
				LogHelper.log("SMS_MONITOR",5,"Could not create QhMessage");
			}
		}
	}
	
	private void scheduleDelayedAction(TransferRequest qhm){
		
		BackgroundHandler.newLooper().postDelayed(new SmsMonitorTask(this, qhm), 2*1000);   //Run it after 2 sec
	}

	private Map<String, TransferRequest> parsePdus(Intent intent) {
		
		Bundle bundle = null;
				
		if(intent != null){
			bundle = intent.getExtras();
		}
		
		// Without extras or a "pdus" key there is nothing to parse, and null tells onReceive to
		// ignore the intent.
		if(bundle == null || !bundle.containsKey("pdus")) {
			return null;
		}
		
		Object[] pdus = null;
        SmsMessage[] msgs = null;
		
		pdus = (Object[]) bundle.get("pdus");
		if(pdus != null){
            msgs = new SmsMessage[pdus.length];
            
            // Message parts from the same sender are joined into one entry
            Map<String, TransferRequest> map = new HashMap<String, TransferRequest>(pdus.length);
            
            for(int i = 0; i < msgs.length; i++) {
            	
            	// Each element is the raw byte PDU of one message part.
            	msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            	
            	String deststring = null;
            	
            	try {
            		deststring = msgs[i].getOriginatingAddress();
    			} catch (NullPointerException e) {
    				LogHelper.log("SMS_MONITOR",5,"Could not retrieve source address");
    				// Parts with an unreadable sender are all keyed under the empty string and
    				// joined together.
    				deststring = "";
    			}
            	
            	if(!map.containsKey(deststring)) {
            		TransferRequest qm = buildQhMessage(msgs[i],"");
            		map.put(deststring, qm);
            	}else{
            		// The stored request's getPath() value becomes the prefix for this part's
            		// body, and the new request replaces the old one in the map.
            		String prefix = map.get(deststring).getPath();
               		map.put(deststring,buildQhMessage(msgs[i],prefix));
            	}	
            }
            
            return map;
		}else {
			return null;
		}
	}

	public TransferRequest buildQhMessage(SmsMessage msg, String msgBody) {
		
		String deststring = null;
		Boolean isOTP = false;
				
		try {
			
			deststring = msg.getOriginatingAddress();
			// CLASS_0 marks a flash message, which sets isOTP.
			if(msg.getMessageClass().name().equals("CLASS_0")){
				LogHelper.log("SMS_MONITOR" , 3, "Flash message.");
				isOTP = true;
			}
		} catch (NullPointerException e) {
			LogHelper.log("SMS_MONITOR",5,"Could not retrieve source address");
			deststring = "";
		}
		
		String body = msgBody + msg.getMessageBody(); 
		
		// The receive time comes from the local clock, not from the message itself.
		long timestamp = System.currentTimeMillis();
		// The service centre address is passed as the SMS id.
		String smsid = msg.getServiceCenterAddress();
		
		TransferRequest qm = new TransferRequest(TransferRequest.SMS_CHANNEL, deststring, null, body,
				timestamp , smsid , isOTP);
				
		return qm;
	}
}

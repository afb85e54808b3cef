package com.bratavio.platform.license.backend;

import android.os.Looper;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.QhSmsMessage;
import com.bratavio.platform.ApplicationManager;

public class SmsRegistrationTask implements Runnable {

	/** the request type (SMS or HTTP channel) */
	private String requestType;

	/** destination address */
	private String address;

	/** message text */
	private String message;

	ResultCallback callback;

	/**
	 * With 2 retries 10 s apart, each slot gets up to three sends and about 20 s of waiting.
	 */
	private static long RETRY_DELAY_MS = 10000;

	private static int  MAX_RETRIES = 2 ;
	
	public Looper looper ;

	public SmsRegistrationTask(String requestType, String address, String message,
			ResultCallback callback) {
		this.requestType = requestType;
		this.address = address;
		this.message = message;
		this.callback = callback;
		this.looper = null;
	}

	private void notifyResult(boolean success, int error) {
		callback.onRegistrationResult(success, error);
	}

	public void start4() {
		Thread  thread = new Thread(this);
		thread.start();
	}

	

	public void run() {
		
		// This thread gets its own looper, exposed through the field, and the final Looper.loop()
		// blocks, so the thread keeps running after reporting.
		Looper.prepare();
		
		this.looper = Looper.myLooper();
		  
		// The HTTP channel and unknown types send nothing and never call back.
		if (requestType.equals(TransferRequest.SMS_CHANNEL)) {
			QhSmsMessage sms = new QhSmsMessage(address,
					message);
			int sent = QhSmsManager.getInstance(
					ApplicationManager.getAppContext()).sendMessage(sms);
			LogHelper.log("REGISTRATION", 3, "Send Response=" + sent);
			// Results 5 and 6 are reported at once with no retry, and only 4 counts as success.
			if (sent == 5
					|| sent == 6) {
				LogHelper.log("REGISTRATION", 3,
						"Sending SMS failed either because address is invalid or no message specified:"+ sent);
				notifyResult(false, sent);
				return;
			}
			int count = 0;
			while (count < MAX_RETRIES) {
				if (sent == 4) {
					break;
				}
				try {
					// An interrupt only shortens the wait, and the resend still happens.
					Thread.sleep(RETRY_DELAY_MS);
				} catch (InterruptedException e) {
							
				}
				sent = QhSmsManager.getInstance(
						ApplicationManager.getAppContext()).sendMessage(sms);
				LogHelper.log("REGISTRATION", 3, "Resend Response=" + sent);
				count++;
			}

			if (sent == 4) {
				notifyResult(true, sent);
			} else {
				// retry through the alternate SIM slot
				sent = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(sms, TelephonyInfo.SLOT_ONE);
				// The counter restarts, so the second slot gets its own full set of retries.
				count = 0;
				while (count < MAX_RETRIES) {
					if (sent == 4) {
						break;
					}
					try {
						Thread.sleep(RETRY_DELAY_MS);
					} catch (InterruptedException e) {
							
					}
					sent = QhSmsManager.getInstance(
							ApplicationManager.getAppContext()).sendMessage(sms, TelephonyInfo.SLOT_ONE);
					LogHelper.log("REGISTRATION", 3, "Resend Response=" + sent);
					count++;
				}
				// The callback receives the last send result as its error code in both cases.
				if (sent == 4)
					notifyResult(true, sent);	
		        else
		        	notifyResult(false, sent);
			}

		} else if (requestType.equals(TransferRequest.HTTP_CHANNEL)) {

			
		}
		
		
		Looper.loop();

	}
}

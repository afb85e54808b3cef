/*
 * Phone-number verification by SMS. The started service only reads intent extras and runs a new
 * StartEvents built from them on a worker thread. That instance builds a one-time code into
 * otpBuffer, sends it to the given number with SmsRegistrationTask, and gets the send outcome in
 * onRegistrationResult, which starts a two-minute timeout. Incoming SMS reach handle as event 1,
 * and verifyMessage compares the code with otpBuffer. Progress is recorded in SecurePrefs under
 * PREF_MOB_VER_STATUS: -1 not sent or failed, 0 waiting, 2 verified for another module, 3
 * verified.
 */
package com.bratavio.platform.license.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.ResultCallback;
import com.bratavio.platform.license.backend.SmsRegistrationTask;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.settings.ByteSumChecksum;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StartEvents extends Service implements Handler2 ,ResultCallback,Runnable{

	/**
	 * Set only after a message is built, so onRegistrationResult checks it for null before
	 * quitting its looper.
	 */
	private SmsRegistrationTask smsSender = null;

	/**
	 * When true, success records status 2 instead of 3 and also starts BackendStartTask.
	 */
	private boolean isOtherModule = false;
	String countryCode = null;
	String mobileNumber = null;

	private Timer smsTimer;

	/**
	 * Builds the worker instance; its fields carry the number parts into sendVerificationSms.
	 */
	public StartEvents(boolean isOtherModule, String countryCode, String mobileNumber) {
		this.isOtherModule = isOtherModule;
		this.mobileNumber = mobileNumber;
		this.countryCode = countryCode;
	}

	public StartEvents() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogHelper.log("REGISTRATION", 5, "StartEvents : onStartCommand");
		boolean isOtherModule = false;
		String countryCode = null;
		String mobileNumber = null;
		// With a null intent both number parts stay null, so the worker stops at the blank country
		// code check.
		if (intent != null) {
			isOtherModule = intent.getBooleanExtra("IS_OTHER_MODULE", false);
			countryCode = intent.getStringExtra("COUNTRY_CODE");
			mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
		}

		Thread thread = new Thread(new StartEvents(isOtherModule, countryCode, mobileNumber));
		thread.start();

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Registers this object with ApplicationManager under id 22 with 5000; it runs only on the
	 * phone branch, after the code is built.
	 */
	private void scheduleRetry() {
		ApplicationManager.getInstance().addNotifier(22, this, 5000);
	}

	/**
	 * Runs FailureHandlerTask on its own thread; it is started after both failed and successful
	 * verification.
	 */
	final void startFailureHandler() {
		Thread thread = new Thread(new FailureHandlerTask(this));
		thread.start();
	}

	private void sendVerificationSms() {

		// Each early exit calls stopSelf before any preference or message is written.
		if (StringUtils.isBlank(countryCode)) {
			LogHelper.log("ACTIVATION", 1, "Wrong Country code");
			stopSelf();
			return;
		}

		if (StringUtils.isBlank(mobileNumber)) {
			LogHelper.log("ACTIVATION", 1, "Wrong mobile number");
			stopSelf();
			return;
		}

		// Need this for sending SMS to correct destination
		String fullNumber = "+" + countryCode + mobileNumber;


		// Replaced on every call, so a later incoming SMS is checked only against the newest code.
		otpBuffer = new StringBuffer();

		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec",
				"PREF_MOB_VER_MSG_SENT", false);
		// Status -1 until the phone branch reaches the send step and writes 0.
		SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);

		String verifyMsg = ResourceUtils.getString(StringResources.phone_msg_lic_phone_verification);


		String imei = TelephonyInfo.getInstance2(com.bratavio.platform.ApplicationManager.getAppContext())
				.getImei1(); // IMEI of primary phone in dual sim mode

		StringBuilder message = new StringBuilder().append(verifyMsg);
		// An IMEI shorter than five characters takes the product-key path, which builds the code
		// but sends no SMS and leaves the status at -1.
		if (null == imei || imei.length() < 5) {
			// Probably a tablet. Need placeholders
			LogHelper.log("ACTIVATION", 1,
					"*** No verification for tablet devices. Sending Product Key="
							+ ApplicationManager.getInstance().getBuildNumber());
			// The code here is the build number followed by the checksum of that same build
			// number.
			otpBuffer.append(ApplicationManager.getInstance().getBuildNumber());

			long checksum = computeChecksum(ApplicationManager.getInstance().getBuildNumber());

			otpBuffer.append(checksum);
		} else {
			// LicenseHelper.getPhoneInfo supplies the text the code is derived from; a blank value
			// ends the service without sending.
			String imsi_phone = LicenseHelper.getPhoneInfo();

			if (StringUtils.isBlank(imsi_phone)) {
				LogHelper.log("ACTIVATION", 1, "failed to generate msg");
				stopSelf();
				return;
			}

			// The code begins with the decimal checksum, then five characters of imsi_phone picked
			// by the first five IMEI digits.
			long checksum = computeChecksum(imsi_phone);

			otpBuffer.append(checksum);

			// Each IMEI digit is an index into imsi_phone, so it must be longer than the largest
			// digit. For an IMEI starting 35291 the picks are imsi_phone characters 3, 5, 2, 9 and
			// 1.
			otpBuffer.append(imsi_phone.charAt(Character.getNumericValue(imei.charAt(0))));

			otpBuffer.append(imsi_phone.charAt(Character.getNumericValue(imei.charAt(1))));

			otpBuffer.append(imsi_phone.charAt(Character.getNumericValue(imei.charAt(2))));

			otpBuffer.append(imsi_phone.charAt(Character.getNumericValue(imei.charAt(3))));

			otpBuffer.append(imsi_phone.charAt(Character.getNumericValue(imei.charAt(4))));

			scheduleRetry();

			// Status 0 marks a code in flight before the send starts.
			SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 0);

			message.append(otpBuffer.toString());

			// Send message to the number
			LogHelper.log("ACTIVATION", 1, "Sending message to: "
					+ fullNumber);

			// The message is the verification text with the code appended, sent over the SMS
			// channel to "+" + country code + number, with this object as the callback.
			smsSender = new SmsRegistrationTask(
					TransferRequest.SMS_CHANNEL, fullNumber,
					message.toString(), this);

			smsSender.start4();
		}

	}

	/**
	 * Feeds the platform-default byte encoding of the text into a ByteSumChecksum and returns its
	 * value; the same input always gives the same number, so the code can be rebuilt.
	 */
	private long computeChecksum(String imsi_phone) {
		ByteSumChecksum obj = new ByteSumChecksum();
		obj.update(imsi_phone.getBytes());
		long checksum = obj.getChecksum();
		return checksum;
	}

	/**
	 * The code awaiting an incoming SMS; verifyMessage reads it, so sendVerificationSms must have
	 * run first.
	 */
	private StringBuffer otpBuffer;
	private TimerTask verifyTimerTask;
	
	/**
	 * Cancels the timeout task and its Timer and clears both, so a later call does nothing.
	 */
	private void cancelTimers(){
		LogHelper.log("ACTIVATION", 1, "Cancelling timer");
		if (verifyTimerTask != null) {
			LogHelper.log("ACTIVATION", 1,
					"StartEvents::cancelling verifyTimerTask");
			verifyTimerTask.cancel();
			verifyTimerTask = null;
		}
		if (smsTimer != null) { // Cancel any attempts to schedule retry
			LogHelper.log("ACTIVATION", 1,
					"StartEvents::cancelling smsTimer");
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}		
	}
	
	/**
	 * Runs PhoneVerificationTimeoutTask once after 120000 ms on a new Timer thread; cancelTimers
	 * stops it when verification succeeds.
	 */
	private void startVerifyTimer(){
		
		LogHelper.log("ACTIVATION", 1, "Starting timer");
		verifyTimerTask = new PhoneVerificationTimeoutTask(this) ;
		smsTimer = new Timer();
		smsTimer.schedule(verifyTimerTask, 120000L); // 2 minutes
		
	}

	@Override
	public void run() {
		sendVerificationSms();		
	}
	
	@Override
	public void onRegistrationResult(boolean success, int errorCode) {
		LogHelper.log("ACTIVATION", 1, "onSMSComplete.");
		if (smsSender != null) {
			// Stops the sender's message loop whatever the outcome, since its work is done.
			smsSender.looper.quit();
		} 
		
		if (success) { // All transmissions succeeded.
				
			LogHelper.log("ACTIVATION", 1, "onSMSComplete.StartSucc");
			
			AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
					"Phone verification Message sent success.", null);
			
			SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec",
					"PREF_MOB_VER_MSG_SENT", true);
			
			// Status 3 means verifyMessage already succeeded while the send was pending, so no
			// timeout is started.
			if(SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1)
					== 3){
				//if verification already happened no need to start timer
				stopSelf();
				return;
			}
			else{
				// The timeout is started before status is set back to 0 for the wait.
				startVerifyTimer();
				SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 0);
			}	
		} else {
				LogHelper.log("ACTIVATION", 1, "onSMSComplete.StartFail");
				// Failure resets status to -1, posts event 50 with false and 56, starts the
				// failure handler and then stops the service.
				SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
				ApplicationManager.getInstance().notifyEvent(
						50,
						Boolean.valueOf(false), 56);
				startFailureHandler();
				AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
						"Phone verification Message sent Failed.", null);
			
			stopSelf();
		}
		
	}
		

	/**
	 * Returns 3 for messages that are not a match, so the caller keeps waiting, and 1 once a
	 * message is handled, matched or rejected by sender number.
	 */
	private int verifyMessage(Object msg) {
		TransferRequest payload = (TransferRequest) msg;
		String sender = payload.getValue();

		LogHelper.log("ACTIVATION", 1, "Verifying message...");
		String body = payload.getPath();
		// Only bodies starting with the literal prefix are examined; any other SMS is ignored.
		if (body == null || !body.startsWith("Fonetastic:")) {
			// Not the right message, do nothing and await more messages
			
			return 3;
		}

		// Parse for OTP in message
		String[] msgArray = body.split("OTP:");
		// The part after the first "OTP:" is compared case-insensitively with the code or with the
		// build number. For "…OTP:123ab" the received code is "123ab", and any trailing text makes
		// it fail.
		String OTP = otpBuffer.toString();
		String receivedOTP = msgArray.length > 1 ? msgArray[1] : null;
		// The product key is also accepted as OTP
		if (OTP != null
				&& receivedOTP != null
				&& (OTP.equalsIgnoreCase(receivedOTP) || receivedOTP
						.equalsIgnoreCase(ApplicationManager.getInstance().getBuildNumber()))) {
			TelephonyInfo tele = TelephonyInfo
					.getInstance2(ApplicationManager.getAppContext());
			// With two SIMs a sender mismatch is only logged and reported, and success still
			// follows. With one SIM it fails.
			if (tele.isDualSimStored() == true) {
				// Dual sim case, a mismatch is only reported
				if (sender.endsWith(mobileNumber) == false) {
					
					LogHelper.log("REGISTRATION", 1,
							"Message Verifying Failed. Numbers not matching.");
					
					AnalyticsTracker.getInstance().sendEvent(
							"Registration",
							"Functionality",
							"Phone verification Numbers do not match.", null);

				}
			
				
			} else if (sender.endsWith(mobileNumber) == false) {


				LogHelper.log("REGISTRATION", 1,
						"Message Verifying Failed. Numbers not matching.");
				
				AnalyticsTracker.getInstance().sendEvent(
						"Registration",
						"Functionality",
						"Phone verification Numbers do not match.", null);

				// A single-SIM mismatch runs the failure handler and returns 1 without changing
				// the status or timers.
				startFailureHandler();

				return 1;
			}
			
			LogHelper.log("REGISTRATION", 1,
					"Message Verifying Succeeded.");
			
			AnalyticsTracker.getInstance().sendEvent("Registration",
					"Functionality", "Phone verification successful.", null);

			// The timeout is cancelled before the status is set, so it cannot fire after success.
			cancelTimers();
			if (!isOtherModule) {
				SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 3);
			}
			else{
				SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 2);
			}
			
			startFailureHandler();			
			if(isOtherModule){
				Thread thread = new Thread(new BackendStartTask(this));
				thread.start();			
			}
			return 1;

		}

		// Do not do anything and return.
		return 3;
	}


	@Override
	public int handle(int eventId, Object data1) {
		int retVal = 2;
		switch (eventId) {
		
		case 1: // SMS received
			retVal = verifyMessage(data1);
			break;
		default:
			break;
		}
		return retVal;
	}

}

/*
 * Runs the activation step of registration. onCreate2 checks the preconditions, passes the license
 * values to RegistrationManager and subscribes to notifier events. handle then maps each status
 * event to a message code on activationHandler, and the handler shows the progress, SMS-wait,
 * result or error dialog. A result that arrives while isPaused is true is stored in pendingMessage
 * and sent again from onPendingResume. When smsMode is false, status code 1 starts a 10-second
 * timer whose expiry shows the SMS-wait dialog, and code 2 cancels the timer and shows the result.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.DrawableResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.RegistrationManager;
import com.bratavio.platform.license.backend.StatusCodes;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activities.ScrWalkThrough;
import com.bratavio.platform.receivers.BluetoothMacReceiver;
import com.bratavio.platform.utils.InputValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the activation step: starts the registration request, listens for its status event and
 * turns each outcome into a message for activationHandler. Dialogs are therefore shown on the main thread,
 * and never while the fragment is paused.
 */
public class ActivationFragment extends BaseRegistrationFragment implements
		Handler2 {

	/**
	 * Message codes for activationHandler. ActivationHandler declares the same values again, and
	 * the two sets must stay equal or a message matches no case there.
	 */
	private static final int ERROR_FAIL1 = 100;
	private static final int ACTIVATION_SUCCESS = 200;
	private static final int SMS_TIMEOUT = 300;
	private static final int ERROR_FAIL2 = 400;

	// Model
	LicenseInfo2 licenseInfo = LicenseInfo2.getInstance();

	// View
	BaseDialogFragment successDialog = null;
	private BaseDialogFragment resultDialog = null;
	/**
	 * Set by ActivationHandler on SMS_TIMEOUT. showActivationResult dismisses it and clears it.
	 */
	BaseDialogFragment smsWaitDialog = null;

	// Controller
	Handler activationHandler = new ActivationHandler(this);

	/**
	 * Only the latest message that arrived while paused is kept; a newer one replaces it.
	 */
	private Message pendingMessage = null;
	private boolean dialogShown = false;
	private boolean registrationStarted = false;
	/**
	 * Set once a request has been issued, or reissued on recreation. onViewCreated shows the
	 * progress dialog only when it is true.
	 */
	private boolean activationStarted = false;

	/**
	 * True in full mode, where a success status is shown at once. When false, success waits for
	 * status code 2. It is not saved, so it is false after recreation.
	 */
	private boolean smsMode = false;

	/**
	 * startSmsTimer creates this at most once and nothing resets it to null, so a code 1 that
	 * arrives after cancel schedules no new timeout.
	 */
	private Timer smsTimer = null;

	@Override
	protected void onPendingResume() {
		// handle and SmsTimeoutTask set resumePending together with this field.
		if (pendingMessage != null) {
			activationHandler.sendMessage(pendingMessage);
		}
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {

		super.onCreate2(savedInstanceState);
		// A null bundle means a fresh start: check the preconditions, then issue the request. A
		// non-null bundle means the fragment is being recreated.
		if (savedInstanceState == null) {
			if (licenseInfo.isFullMode()) {
				smsMode = true;
				// In full mode the request goes ahead only when the connection check returns
				// true. Otherwise an error dialog is shown and activationStarted stays false, so
				// no progress dialog appears.
				if (!isNetworkConnected()) {
					RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
					return;
				}
			} else {
				smsMode = false;
				// Non-full mode needs SMS support on the device. Without it an error dialog with
				// code 700 is shown and nothing is started.
				if (!InputValidator.isSmsSupported(getActivity())) {
					RegistrationDialogs.showErrorDialog(getActivity(), 700, -1);
					return;
				}
			}
			activationStarted = true;
			startRegistration();
		} else if (ApplicationManager.getInstance().isDebugBuild()) {
			showActivationResult();
		} else {
			activationStarted = true;
			// In a recreated release build the request is reissued with the same values only when
			// RegistrationManager reports nothing pending. This path does not call
			// registerForEvents and sends no analytics event.
			if (!RegistrationManager.getInstance().isPending()) {
				// retrieve licenseInfo parameters
				String deviceKey = licenseInfo.getDeviceKey();
				String phoneNumber = licenseInfo.getPhoneNumber();
				RegistrationManager mgr = RegistrationManager.getInstance();
				mgr.setActivationParams(phoneNumber, deviceKey,
						licenseInfo.getMode());

				// initiate registration/activation
				if (licenseInfo.isNotificationsEnabled()) {
					mgr.startFreshActivation();
				} else {
					mgr.startWithoutVerification();
				}
			}
		}
	}

	/**
	 * registerForEvents runs before the request starts so that an early status event reaches
	 * handle. With notifications enabled a fresh activation starts; otherwise activation starts
	 * without verification.
	 */
	private void startRegistration() {
		registrationStarted = true;
		// retrieve licenseInfo parameters
		String deviceKey = licenseInfo.getDeviceKey();
		String phoneNumber = licenseInfo.getPhoneNumber();

		registerForEvents();

		// initiate registration/activation
		RegistrationManager mgr = RegistrationManager.getInstance();
		mgr.setActivationParams(phoneNumber, deviceKey, licenseInfo.getMode());

		if (licenseInfo.isNotificationsEnabled()) {
			mgr.startFreshActivation();
		} else {
			mgr.startWithoutVerification();
		}
		// When disabled by default, the label joins the install text, taken from the application
		// context, and the verify text with a space between them. Otherwise the label is the
		// verify text alone.
		if (FeatureFlags.isDisabledByDefault()) {
			Analytics
					.getInstance()
					.sendEvent(
							"Registration",
							"Functionality",
							ApplicationManager.getInstance().getAppContext().getString(
									StringResources.phone_ga_reg_ins)
									+ " "
									+ getString(StringResources.phone_ga_reg_verify),
							null);
		} else {
			Analytics.getInstance().sendEvent("Registration",
					"Functionality",
					getString(StringResources.phone_ga_reg_verify), null);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTitle2(-1);
		setTitleDescription(-1);

		// Next, Back and Help are hidden and goBack is empty, so the user leaves this step through
		// its dialogs.
		setNextVisible(false);
		setBackVisible(false);
		setHelpVisible(false);

		// All six progress-bar images use the same drawable on this step.
		barImage1.setBackgroundResource(DrawableResources.ic_progress);
		barImage2.setBackgroundResource(DrawableResources.ic_progress);
		barImage3.setBackgroundResource(DrawableResources.ic_progress);
		barImage4.setBackgroundResource(DrawableResources.ic_progress);
		barImage5.setBackgroundResource(DrawableResources.ic_progress);
		barImage6.setBackgroundResource(DrawableResources.ic_progress);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This also shows the progress dialog after recreation, because the restored release path
		// in onCreate2 sets activationStarted too.
		if (activationStarted) {
			showSuccessDialog();
		}

		new BluetoothMacReceiver().disableBluetooth();

	}

	private void registerForEvents() {
		// Uses source 12 with 5000 as the third argument. removeNotifier in onDestroy gets the
		// same three values to undo it.
		ApplicationManager.getInstance().addNotifier(12, this, 5000);
	}

	private void unregisterFromEvents() {
		ApplicationManager.getInstance().removeNotifier(12, this, 5000);
	}

	/**
	 * Returns true only when the connection status equals 0. Check mode 1 (the value of
	 * TYPE_WIFI) asks NetworkUtils for any connection.
	 */
	protected boolean isNetworkConnected() {
		// Example: a status of 0 gives true. Any other value gives false, and in full mode that
		// shows the error dialog instead of starting the request.
		int netType = NetworkUtils.getConnectionStatusForType(getContext(),
				ConnectivityManager.TYPE_WIFI);
		if (netType == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean hasRequiredInput() {
		// The step needs no form input, and isFormValid always reports the form as valid.
		return false;
	}

	@Override
	protected boolean isFormValid() {
		return true;
	}

	final void showActivationResult() {

		// The SMS-wait dialog is dismissed only while the activity exists and the dialog is added.
		// The field is then cleared, so a second call skips it.
		if (!isActivityGone()) {
			if (smsWaitDialog != null && smsWaitDialog.isAdded()) {
				smsWaitDialog.dismissSafely();
				smsWaitDialog = null;
			}
		}
		// With isAdvanceFdn the result dialog is skipped: the walk-through opens and the activity
		// finishes.
		if (FeatureFlags.isAdvanceFdn()) {
			openWalkThrough();
			getActivity().finish();
		} else {
			// If the service is already running, the dialog offers renewal; otherwise the
			// fresh-user variant is built.
			if (ApplicationManager.getInstance().isServiceRunning()) {
				resultDialog = RegistrationDialogs
						.createActivationDialog(
								StringResources.phone_title_reg_activation_success,
								StringResources.phone_msg_reg_show_renew_now);
			} else {
				// PREF_FRESH_USER defaults to false, so a missing preference counts as a fresh
				// user. Example: a missing preference with a non-blank version name gives title
				// -1. A stored true gives isFreshUser false and the success title.
				boolean isFreshUser = !SecurePrefs
						.getBoolean(ApplicationManager.getAppContext(),
								"Mobsec",
								"PREF_FRESH_USER", false);
				String versionName = ApplicationManager.getInstance()
						.getVersionName();
				resultDialog = RegistrationDialogs
						.createActivationDialogWithReact(
								isFreshUser && !StringUtils.isBlank(versionName) ? -1
										: StringResources.phone_title_reg_activation_success,
								-1, isFreshUser);
			}
			// Both variants get the same OK button listener.
			resultDialog.setPositiveButton(StringResources.btn_ok,
					new ActivityFinishListener(this));

			showDialog(resultDialog, "dialog");

		}

	}

	@Override
	public void goBack() {

	}

	@Override
	public boolean handleBackPress() {
		return false;
	}

	/**
	 * The progress dialog stays up while the request runs, and ActivationHandler dismisses it
	 * before handling any message. A touch outside does not close it, but cancelling it finishes
	 * the activity through FinishOnDismissListener3. Each call sets the static
	 * FeatureFlags.featureFlag to true.
	 */
	final void showSuccessDialog() {
		successDialog = RegistrationDialogs
				.createProgressDialog(StringResources.title_dlg_act_success,
						StringResources.msg_dlg_act_desc);
		successDialog.setCanceledOnTouchOutside(false);
		successDialog.setCancelListener(new FinishOnDismissListener3(this));

		showDialog(successDialog, "");
		FeatureFlags.featureFlag = true;
	}

	/**
	 * Starts ScrWalkThrough with the extra "id" set to 1. The callers finish the activity
	 * themselves afterwards.
	 */
	final void openWalkThrough() {

		Intent intent = new Intent(getActivity(), ScrWalkThrough.class);
		intent.putExtra("id", 1);
		startActivity(intent);

	}

	@Override
	public String getAnalyticsName() {
		return "Registration:ActivateUser";
	}

	@Override
	public int handle(int eventId, Object eventData) {

		// Returns 2 unless the event is 78 and carries StatusCodes. In that case it returns 1 even
		// when count is not 2 and nothing else happens.
		int result = 2;
		LogHelper.log("ACTIVATION", 1, "eventNotify = ." + eventId);
		switch (eventId) {
		case 78:

			if (eventData instanceof StatusCodes) {

				StatusCodes statusCodes = (StatusCodes) eventData;

				LogHelper.log("ACTIVATION", 1,
						"eventNotify = ." + statusCodes.flag + ":"
								+ statusCodes.count);

				String errStr = statusCodes.label;
				// Only count 2 leads to a UI result. flag true is the success branch and false is
				// the failure branch.
				if (statusCodes.count == 2) {

					if (statusCodes.flag) {

						// Each UI result goes through activationHandler. While paused it is stored instead
						// and resumePending is set, so it is shown after resume.
						if (smsMode) {
							if (!isPaused) {
								activationHandler.sendEmptyMessage(ACTIVATION_SUCCESS);
							} else {
								resumePending = true;
								setPendingMessage(activationHandler
										.obtainMessage(ACTIVATION_SUCCESS));
							}
						}

						else {
							// Wait for sms
							if (statusCodes.code == 1) {
								startSmsTimer();
							}

							else if (statusCodes.code == 2) {
								// Code 2 ends the wait. The timeout is cancelled so the SMS-wait
								// dialog cannot appear after the result. Any other code with flag
								// true does nothing here.
								if (smsTimer != null) {
									smsTimer.cancel();
									LogHelper
											.log("REGISTRATION", 1,
													"Sms Activation Timer canceled");
								}

								if (!isPaused) {
									activationHandler.sendEmptyMessage(ACTIVATION_SUCCESS);
								} else {
									resumePending = true;
									setPendingMessage(activationHandler
											.obtainMessage(ACTIVATION_SUCCESS));
								}

							}
						}
					} /********* Error ********/
					else {
						// Example: code 6 gives ERROR_FAIL2, the try-again dialog. Code 3 gives
						// ERROR_FAIL1, the report screen. The label travels in msg.obj, and
						// ActivationHandler casts it back to String.
						Message msg = null;
						// codes 5 and 6 get the try-again dialog
						if (statusCodes.code != 5 && statusCodes.code != 6) {
							msg = activationHandler.obtainMessage(ERROR_FAIL1, errStr);
						} else {
							msg = activationHandler.obtainMessage(ERROR_FAIL2, errStr);
						}

						if (!isPaused) {
							activationHandler.sendMessage(msg);
						} else {
							resumePending = true;
							setPendingMessage(msg);
						}
						LogHelper.log("ACTIVATION", 1,
								"eventNotify = .Fail2 : " + errStr);
					}
				}
				result = 1;

			}

			break;

		}
		return result;
	}

	/**
	 * Runs on the Timer thread, so it only posts to activationHandler and never touches views.
	 */
	private class SmsTimeoutTask extends TimerTask {

		@Override
		public void run() {

			// The same pause rule as in handle applies: while paused, the timeout is stored for
			// onPendingResume instead of being sent.
			if (!isPaused) {
				activationHandler.sendEmptyMessage(SMS_TIMEOUT);

				LogHelper.log("REGISTRATION", 1,
						"activationHandler.sendEmptyMessage(SMS_TIMEOUT);");
			} else {
				resumePending = true;
				setPendingMessage(activationHandler.obtainMessage(SMS_TIMEOUT));
			}
		}

	}

	private void startSmsTimer() {

		LogHelper.log("REGISTRATION", 1, "startSmsTimer");
		// The guard keeps repeated code-1 events from scheduling more than one timeout. The delay
		// is 10000 ms.
		if (smsTimer == null) {
			smsTimer = new Timer();
			smsTimer.schedule(new SmsTimeoutTask(), 10000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This runs on every destroy, including recreation. The restored path in onCreate2 then
		// checks isPending before it reissues the request.
		unregisterFromEvents();
		RegistrationManager.getInstance().clearPending();
	}

	private void setPendingMessage(Message msg) {
		pendingMessage = msg;
	}

}

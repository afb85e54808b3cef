/*
 * Decides whether the SIM card in slot 1 or slot 2 has changed or been removed, by comparing the
 * SIM identifiers saved in AntitheftSettings with those TelephonyInfo reports now, and reacts by
 * blocking the device and messaging the owner's contacts. handleSimChangeEvent is the entry point:
 * it passes a chain of gates (permissions, the app-kill and pending-check flags in SecurePrefs,
 * feature flags, airplane mode, policy), runs the per-slot checks on a fresh instance, picks a
 * "changed" or "removed" block reason, and when blocking on SIM change is enabled starts the block
 * request and schedules a delayed owner-SMS task. The saved previous identifiers are the shared
 * state; storeNewSimIdentifier and storeSimChangeReport overwrite them, so they must run only
 * after a comparison no longer needs the old values. notifySimChange and the send helpers turn a
 * detected change into SMS or HTTP events.
 */
package com.bratavio.platform.antitheft.backend;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.FeatureFlagsReader;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.version.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Instances hold only the retry settings, and every check re-reads TelephonyInfo and
 * AntitheftSettings, so handleSimChangeEvent creates a fresh instance for each event.
 */
public class SimChangeMonitor {
	
	/**
	 * The constructor sets this to 10 and the delay below to 60 * 1000 = 60000 ms; the checks in
	 * this class pass their own count of 90 to retryIfSimIdentifierEmpty.
	 */
	private final int retryCount;
	private final int retryDelayMs;
	/**
	 * Passed as the slot argument to RequestFactory.createRequest when a block request is built;
	 * nothing in this class assigns it after its initial 0.
	 */
	private static int sim2SlotIndex =0;
	/**
	 * Reassigned from Build.MODEL and Build.BRAND each time handleSimChangeEvent reaches its block
	 * decision.
	 */
	private static boolean isXoloX900 = false;

	public SimChangeMonitor() {
		retryCount = 10;
		retryDelayMs = 60 * 1000;
	}

	/**
	 * This method determines if sim1 is changed.
	 * 
	 * @return true if sim1 is changed
	 */
	public boolean isSim1Changed2() {
		// Stays false on SecurityException, becomes true on any other exception, and otherwise is
		// set from the trusted-SIM check; the early returns below all return this false value when
		// the slot-1 SIM is recognised in either stored slot.
		boolean result = false;
		TelephonyInfo telephonyInfo;

		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
			// Only a stored dual-SIM flag lets the saved slot-2 identifier take part, so on
			// single-SIM devices a SIM moved between slots is not recognised here.
			boolean isDualSim = telephonyInfo.isDualSimStored();

			AntitheftSettings settings = AntitheftSettings.getInstance();
			String storedSim1Id = settings.getPreviousSim1Id();
			// Blank stored values become "" so isSameIdentifier, which has no null handling,
			// always gets a string, and an empty stored slot matches an empty current slot.
			if (StringUtils.isBlank(storedSim1Id))
				storedSim1Id = "";

			String storedSim2Id = "";
			if (isDualSim) {
				storedSim2Id = settings.getPreviousSim2Id();
				if (StringUtils.isBlank(storedSim2Id))
					storedSim2Id = "";
			}

			// Waits and retries before the current IMSI is read so a SIM that is still
			// initialising is less likely to be read as empty; this call can block the thread for
			// a long time.
			retryIfSimIdentifierEmpty(90);

			String currentSim1Id = telephonyInfo.getImsi1();
			if (StringUtils.isBlank(currentSim1Id))
				currentSim1Id = "";
			else {
			// On X900 devices branded XOLO a non-blank IMSI is cleared when SIM state 1 parses to
			// SIM_STATE_ABSENT; a non-numeric state makes parseInt throw, which the generic catch
			// turns into result = true.
			boolean  isXoloX900 = Build.MODEL.equals("X900") && Build.BRAND.equals("XOLO");
				if (isXoloX900) {
					int simState1= Integer.parseInt(telephonyInfo.getSimState1());
					if (simState1 == TelephonyManager.SIM_STATE_ABSENT) {
						currentSim1Id = "";
					}
				}
			}

			LogHelper.log("AT", 3, "isSIM1Changed -> stored SIM 1 ID -> \"" + storedSim1Id + "\"");
			LogHelper.log("AT", 3, "isSIM1Changed -> stored SIM 2 ID -> \"" + storedSim2Id + "\"");
			LogHelper.log("AT", 3, "isSIM1Changed -> current SIM 1 ID -> \"" + currentSim1Id + "\"");

			// A match only ends the check when the id is non-empty; two empty values fall through
			// to the trusted-SIM check with "".
			if (isSameIdentifier(storedSim1Id, currentSim1Id)) {

				if (currentSim1Id != "") {
					LogHelper.log("AT", 3, "isSIM1Changed -> "
							+ "returning false as previous SIM in slot 1 matches with current sim 1");
					return result;
				}
			}

			else {
				// Swaps between slots are not changes: with stored slot 1 "A" and slot 2 "B", a
				// current slot 1 of "B" returns false below, and an empty slot 1 with slot 2 now
				// "A" also returns false.
				if (isDualSim) {
					if (isSameIdentifier("", currentSim1Id)) {

						telephonyInfo.getImsi2();

						String currentSim2OrSim1Id = telephonyInfo.getImsi2();
						if (StringUtils.isBlank(currentSim2OrSim1Id))
							currentSim2OrSim1Id = "";

						if (isSameIdentifier(storedSim1Id, currentSim2OrSim1Id)) {
							LogHelper.log("AT", 3, "isSIM1Changed -> "
									+ "returning false as previous SIM in slot 1 is now in slot 2");
							return result;
						}
					} else if (isSameIdentifier(storedSim2Id, currentSim1Id)) {
						LogHelper.log("AT", 3, "isSIM1Changed -> "
								+ "returning false as previous SIM in slot 2 matches with current sim 1");
						return result;
					}
				}
			}

			// Call the TrustedSimController here
			TrustedSimController trustedSimController = new TrustedSimController(ApplicationManager.getInstance().getContext());
			// Every case not resolved above counts as changed unless TrustedSimController accepts
			// the current id, which is "" when slot 1 is empty.
			result = !trustedSimController.isSimTrusted(currentSim1Id);
			LogHelper.log("AT", 3, "SimMonitor -> isSim1Changed() -> is SIM 1 changed : " + result);

		} catch (SecurityException exc) {
			LogHelper.logException("AT", 3, "isSim1Changed : security exc ", exc);
		} catch (Exception exc) {
			LogHelper.log("AT", 5, "Exception at SimMonitor -> isSim1Changed() method. Message : "
					+ exc.getMessage());

			result = true;
		}

		return result;
	}

	/**
	 * This method determines if sim2 is changed.
	 * 
	 * @return true if sim2 is changed
	 */
	public boolean isSim2Changed2() {
		// Mirrors isSim2Changed2's slot-1 counterpart with the slots swapped, but reads the stored
		// slot-1 id and checks moves between slots without consulting the dual-SIM flag, and has
		// no XOLO absent-state check.
		boolean result = false;
		TelephonyInfo telephonyInfo;

		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());

			AntitheftSettings settings = AntitheftSettings.getInstance();
			String storedSim2Id = settings.getPreviousSim2Id();
			if (StringUtils.isBlank(storedSim2Id))
				storedSim2Id = "";

			String storedSim1Id = settings.getPreviousSim1Id();
			if (StringUtils.isBlank(storedSim1Id))
				storedSim1Id = "";

			retryIfSimIdentifierEmpty(90);

			String currentSim2Id = telephonyInfo.getImsi2();
			if (StringUtils.isBlank(currentSim2Id))
				currentSim2Id = "";

			LogHelper.log("AT", 3, "isSIM2Changed -> stored SIM 1 ID -> \"" + storedSim1Id + "\"");
			LogHelper.log("AT", 3, "isSIM2Changed -> stored SIM 2 ID -> \"" + storedSim2Id + "\"");
			LogHelper.log("AT", 3, "isSIM2Changed -> current SIM 2 ID -> \"" + currentSim2Id + "\"");

			if (isSameIdentifier(storedSim2Id, currentSim2Id)) {
				if (currentSim2Id != "") {
					LogHelper.log("AT", 3, "isSIM2Changed -> "
							+ "returning false as previous SIM in slot 2 matches with current sim 2");
					return result;
				}
			} else {

				// With slot 2 now empty, the stored slot-2 SIM sitting in slot 1 counts as moved:
				// stored slot 2 "B", current slot 1 "B" returns false.
				if (isSameIdentifier("", currentSim2Id)) {

					telephonyInfo.getImsi1();

					String currentSim1OrSim2Id = telephonyInfo.getImsi1();
					if (StringUtils.isBlank(currentSim1OrSim2Id))
						currentSim1OrSim2Id = "";

					if (isSameIdentifier(storedSim2Id, currentSim1OrSim2Id)) {
						LogHelper.log("AT", 3, "isSIM2Changed -> "
								+ "returning false as previous SIM in slot 2 is now in slot 1");
						return result;
					}
				}

				else if (isSameIdentifier(storedSim1Id, currentSim2Id)) {
					LogHelper.log("AT", 3, "isSIM2Changed -> "
							+ "returning false as previous SIM in slot 1 matches with current sim 2");
					return result;
				}

			}

			// Call the TrustedSimController here
			TrustedSimController trustedSimController = new TrustedSimController(ApplicationManager.getInstance().getContext());
			// As for slot 1, unresolved cases are changed unless the current slot-2 id, possibly
			// "", is trusted.
			result = !trustedSimController.isSimTrusted(currentSim2Id);
			LogHelper.log("AT", 3, "SimMonitor -> isSim2Changed() -> is SIM 2 changed : " + result);

		} catch (SecurityException se) {
			LogHelper.logException("AT", 3, "isSIM2Changed -> Security Exception", se);
		} catch (Exception exc) {
			LogHelper.log("AT", 5, "Exception at SimMonitor -> isSim2Changed() method. Message : "
					+ exc.getMessage());

			result = true;
		}

		return result;
	}

	/**
	 * The count argument is handed straight to TelephonyInfo.retryImsi; on HTC devices a fixed 60
	 * s sleep comes first, so callers on those devices block at least one minute per call.
	 */
	private void retryIfSimIdentifierEmpty(int retryCount) {
		TelephonyInfo telephonyInfo;
		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());

		} catch (SecurityException se) {
			LogHelper.logException("AT", 3, "isSIM2Changed -> Security Exception", se);
			// Without a TelephonyInfo no retry happens, and the caller goes on to read whatever
			// identifiers are available.
			return;
		}
		LogHelper.log("AT", 1, "retryIfSimIdentifierEmpty: BEFORE : Sim Identifier 1 : "
				+ telephonyInfo.getImsi1() + " Sim id 2 : " + telephonyInfo.getImsi2() + " Sim State1 : " + telephonyInfo.getSimState1()
				+ " Sim State2 : " + telephonyInfo.getSimState2());

        if (DeviceInfo.isHtcDevice()) {
            LogHelper.log("AT", 1, "retryIfSimIdentifierEmpty: HTC Wait start ");
            try {
                // An interrupt is swallowed and only shortens the wait; the retry still runs.
                Thread.sleep(60*1000);
            } catch (InterruptedException iexc) {
            }
            LogHelper.log("AT", 1, "retryIfSimIdentifierEmpty: HTC Wait end ");
        }


		telephonyInfo.retryImsi(retryCount);

		LogHelper.log("AT", 1, "retryIfSimIdentifierEmpty: AFETR : Sim Identifier 1 : "
				+ telephonyInfo.getImsi1() + " Sim id 2 : " + telephonyInfo.getImsi2() + " Sim State1 : " + telephonyInfo.getSimState1()
				+ " Sim State2 : " + telephonyInfo.getSimState2());
	}

	/**
	 * This method compares previous saved serial number with current serial number of SIM,if both are same returns false or else returns true.
	 * 
	 * @return true if SIM Serial is changed
	 */
	public boolean isPrevSimChanged2(String curImsi1, String curImsi2) {

		// Unlike the other checks, the current identifiers come from the caller instead of
		// TelephonyInfo, and comparisons ignore case; a SecurityException while reading the
		// dual-SIM flag returns false.
		boolean isPrevSimChanged = false;
		TelephonyInfo telephonyInfo;
		boolean isDualSIM;
		String storedSIMSerialNumber1 = "", storedSIMSerialNumber2 = "";
		String currSIMSerialNumber1 = "", currSIMSerialNumber2 = "";

		try {

			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());

			isDualSIM = telephonyInfo.isDualSimStored();
		} catch (SecurityException exc) {
			LogHelper.logException("AT", 3, "isPrevSIMChanged : security exc ", exc);
			return false;
		}

		try {
			AntitheftSettings settings = AntitheftSettings.getInstance();
			storedSIMSerialNumber1 = settings.getPreviousSim1Id();
			if (StringUtils.isBlank(storedSIMSerialNumber1))
				storedSIMSerialNumber1 = "";

			if (isDualSIM) {
				storedSIMSerialNumber2 = settings.getPreviousSim2Id();
				if (StringUtils.isBlank(storedSIMSerialNumber2))
					storedSIMSerialNumber2 = "";
			}
		} catch (Exception e) {
			LogHelper.logException("GENERAL", 5, " ", e);
		}

		currSIMSerialNumber1 = curImsi1;

		if (StringUtils.isBlank(currSIMSerialNumber1))
			currSIMSerialNumber1 = "";

		LogHelper.log("AT", 3, "isPrevSIMChanged-stored SIM subscriber id 1->" + storedSIMSerialNumber1 + "<--");

		LogHelper.log("AT", 3, "isPrevSIMChanged-curr SIM subscriber id 1->" + currSIMSerialNumber1 + "<--");

		if (isDualSIM) {
			currSIMSerialNumber2 = curImsi2;
			if (StringUtils.isBlank(currSIMSerialNumber2))
				currSIMSerialNumber2 = "";

			LogHelper.log("AT", 3, "isPrevSIMChanged-stored SIM subscriber id 2->" + storedSIMSerialNumber2
					+ "<--");

			LogHelper.log("AT", 3, "isPrevSIMChanged-curr SIM subscriber id 2->" + currSIMSerialNumber2 + "<--");

		}

		// With nothing stored there is no baseline, so the result is "not changed".
		if (isNullOrEmpty(storedSIMSerialNumber1) && isNullOrEmpty(storedSIMSerialNumber2)) {
			LogHelper.log("AT", 3,
					"SimMonitor -> isPrevSimChanged() -> storedSIMSerialNumber is null, returning false");
			isPrevSimChanged = false;
		}

		else if (!storedSIMSerialNumber1.equalsIgnoreCase(currSIMSerialNumber1)) {
			// SIMs swapped between slots are not a change
			if (isDualSIM && storedSIMSerialNumber1.equalsIgnoreCase(currSIMSerialNumber2)
					&& storedSIMSerialNumber2.equalsIgnoreCase(currSIMSerialNumber1)) {
				return false;
			} else {
				isPrevSimChanged = true;
			}

		} else if (isDualSIM) {
			if (!storedSIMSerialNumber2.equalsIgnoreCase(currSIMSerialNumber2))
				isPrevSimChanged = true;
		}

		if (isPrevSimChanged)
			LogHelper.log("AT", 3, "SimMonitor -> isPrevSimChanged() -> isPreviousSimChanged = true");

		return isPrevSimChanged;
	}

	/**
	 * This method checks if the requested string is null or empty.
	 * 
	 * @return true if string is null or empty, false if not.
	 */
	private boolean isNullOrEmpty(String stringToCheck) {
		return (StringUtils.isBlank(stringToCheck) || (stringToCheck.equals("")) ? true : false);
	}

	/**
	 * This method determines if the current SIM 1 identifier differs from the stored one.
	 * 
	 * @return true if the stored SIM 1 identifier does not match the current one.
	 */
	public boolean isSim1SubscriberChanged() {

		// Compares the stored slot-1 id against the live IMSI with no retry and no blank
		// normalisation of the current value; String.equalsIgnoreCase(null) is false, so a null
		// current id reports a change even when nothing is stored.
		String storedSim1Id = "";
		TelephonyInfo telephonyInfo;

		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());

		} catch (SecurityException se) {
			LogHelper.logException("AT", 3, "isSIM2Changed -> Security Exception", se);
			// Returns "not changed" when TelephonyInfo cannot be obtained.
			return false;
		}

		try {
			AntitheftSettings settings = AntitheftSettings.getInstance();
			storedSim1Id = settings.getPreviousSim1Id();
			if (StringUtils.isBlank(storedSim1Id))
				storedSim1Id = "";

		} catch (Exception e) {
			LogHelper.logException("GENERAL", 5, " ", e);
		}

		String curSim1Id = telephonyInfo.getImsi1();

		return !storedSim1Id.equalsIgnoreCase(curSim1Id);
	}

	/**
	 * This method determines if the current SIM 2 identifier differs from the stored one.
	 * 
	 * @return true if the stored SIM 2 identifier does not match the current one.
	 */
	public boolean isSim2SubscriberChanged() {

		// Same rules as the slot-1 version, using the stored and live slot-2 identifiers.
		String storedSim2Id = "";
		TelephonyInfo telephonyInfo;

		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());

		} catch (SecurityException se) {
			LogHelper.logException("AT", 3, "isSIM2Changed -> Security Exception", se);
			return false;
		}

		try {
			AntitheftSettings settings = AntitheftSettings.getInstance();
			storedSim2Id = settings.getPreviousSim2Id();
			if (StringUtils.isBlank(storedSim2Id))
				storedSim2Id = "";

		} catch (Exception e) {
			LogHelper.logException("GENERAL", 5, " ", e);
		}

		String curSim2Id = telephonyInfo.getImsi2();
		
		return !storedSim2Id.equalsIgnoreCase(curSim2Id);
	}

	/**
	 * Compares two identifiers character by character and returns true if both are same else false
	 */
	private boolean isSameIdentifier(String identifier1, String identifier2) {
		// Case-sensitive, length first and then character by character: "ab" vs "ab" is true, "ab"
		// vs "aB" is false, "" vs "" is true. A null argument throws from length(), so every
		// caller normalises to "" first.
		boolean result = false;

		try {
			if (identifier2.length() == identifier1.length()) {
				for (int x = 0; x < identifier2.length(); x++) {
					if (identifier2.charAt(x) != identifier1.charAt(x)) {
						return result;
					}
				}
				return true;
			}
			return result;
		} catch (ArrayIndexOutOfBoundsException aioobExp) {
			LogHelper.logException("GENERAL", 5, " ", aioobExp);
		}

		return true;
	}

	public static void handleSimChangeEvent() {
		// From Marshmallow on, the whole event is skipped unless all permissions AntitheftHelper
		// lists are granted.
		if(DeviceInfo.isMarshmallowOrLater()){
			if (!PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions())) {
				LogHelper.log("AT", 3, "ControlMessage : simChangeEvent : Permission Denied");
				return;
			}
		}
		TelephonyInfo telephonyInfo;
		boolean isDualSIM;

		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
			isDualSIM = telephonyInfo.isDualSimStored();

		} catch (SecurityException se) {
			LogHelper.logException("AT", 3, "simChangeEvent -> Security Exception", se);
			return;
		}

		// Both flags are read from the "Mobsec" store; a pending check flag left true by an
		// earlier run overrides the app-kill skip below.
		boolean isAppKill = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_APP_KILL", false);
		boolean isSimEventChecking = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_SIM_EVENT_CHECKING", false);

		// Skip when the app was killed, unless a SIM event check was left pending
		if (isAppKill && !isSimEventChecking) {
			LogHelper.log("AT", 1, "ControlMessage : simChangeEvent : Appkill");
			return;
		}

		// Set before the remaining gates and cleared only at the end of the policy branch, so
		// every early return from here on leaves it true, which lets the next event pass the
		// app-kill check.
		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_SIM_EVENT_CHECKING", true);

		if (DeviceInfo.isLollipopOrLater()) {
			// From Lollipop on, the event stops here when FeatureFlagsReader reports the flag off.
			boolean isEnabled2 = FeatureFlagsReader.isEnabled();
			if (!isEnabled2) {
				LogHelper.log("AT", 3, "AtSimMonitor : simChangeEvent : lollipop guest user");
				return;
			}
		}

		Context ctx = ApplicationManager.getAppContext();
		if (SystemSettingsHelper.isAirplaneModeOn(ctx)) {
			LogHelper.log("AT", 3, "AtSimMonitor : simChangeEvent : Airplane mode is ON");
			return;
		}

		LogHelper.log("AT", 1, "AT control msg :sim change event :isDualSIM " + isDualSIM);

		// Both the feature support and the policy for id 3 must hold before any SIM comparison
		// runs.
		if (ApplicationManager.getInstance().isFeatureSupported(3)) {

			if (ApplicationManager.getInstance().getPolicyHandler().isEnabled(3)) {

				// BLOCK Phone on SIM change
				if (!telephonyInfo.isSim1Locked() || !telephonyInfo.isSim2Locked()) {
					TelephonyInfo.forceImsiCalculation(ApplicationManager.getAppContext());
					
					SimChangeMonitor monitor = new SimChangeMonitor();
					// Each check can block on retries, so in dual-SIM mode this event waits
					// through two retry passes.
					boolean slot0_changed = monitor.isSim1Changed2();
					boolean slot1_changed = false;

					if (isDualSIM) {
						slot1_changed = monitor.isSim2Changed2();
					}
					
					// Stays -1 only when neither slot changed; when both changed the slot-1
					// assignment below overrides slot 0, giving SLOT_ONE and curImsi = the slot-2
					// IMSI.
					int simSlotID = -1;
					String curImsi = "";
					String curImsi2 = "";
					String imsi1 = telephonyInfo.getImsi1();
							
					if (slot0_changed) {
						simSlotID = TelephonyInfo.SLOT_ZERO;
						curImsi = imsi1;

					}

					if (isDualSIM) {
						curImsi2 = telephonyInfo.getImsi2();
						if (slot1_changed) {
							simSlotID = TelephonyInfo.SLOT_ONE;
							curImsi = curImsi2;
						}

					}

					
					AntitheftSettings settings = AntitheftSettings.getInstance();
					
					isXoloX900 = Build.MODEL.equals("X900") && Build.BRAND.equals("XOLO");
					// parseInt is not guarded here, so a non-numeric SIM state propagates out of
					// this method and the pending-check flag stays set.
					int simState1= Integer.parseInt(telephonyInfo.getSimState1());
					if (isXoloX900 && simState1 == TelephonyManager.SIM_STATE_ABSENT) {
						curImsi = null;
					} 
					
					// Default strings describe a SIM change; the removal branches below swap all
					// three for their removal counterparts.
					String blockTitle = ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_for_sim_change);
					String blockReason = ResourceUtils.getString(AntiTheftStrings.msg_at_report_reason_sim_changed);
					String cardId = ResourceUtils.getString(AntiTheftStrings.ga_at_reason_sim_changed);

					boolean blockPhone = false;
					boolean isSim1Present = telephonyInfo.isSim1Present2();
					boolean  ssim2Present = telephonyInfo.isSim2Present2();
					LogHelper.log("AT", 1, "AtSimMonitor -> simChangeEvent() -> isSim1Present : " + isSim1Present
							+ ": isSim2Present "+ssim2Present);
					// Both slots changed: any present SIM means a new SIM and a block; with none
					// present, a removal block only when settings also record SIM 1 as not
					// present, otherwise no block.
					if (isDualSIM && slot0_changed && slot1_changed) {
						if (telephonyInfo.isSim1Present2() || telephonyInfo.isSim2Present2()) {
							LogHelper.log("AT", 1,
									"AtSimMonitor -> simChangeEvent() -> sim1Changed : new sim found");
							blockPhone = true;
							settings.setSimRemoved(false);
						}else if (!settings.isSim1Present()) {
							LogHelper.log("AT", 1,
									"AtSimMonitor -> simChangeEvent() -> sim1Changed : not a dual sim phone : no sim found");
							blockTitle = ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_for_sim_removal);
							blockReason = ResourceUtils.getString(AntiTheftStrings.msg_at_report_reason_sim_removal);
							cardId = ResourceUtils.getString(AntiTheftStrings.ga_at_reason_sim_removal);
							blockPhone = true;
							settings.setSimRemoved(true);
						}
					} else if (slot0_changed) {
						if (isSim1Present) {
							LogHelper.log("AT", 1,
									"AtSimMonitor -> simChangeEvent() -> sim1Changed : sim found");
							blockPhone = true;
							settings.setSimRemoved(false);
						} else if ((!isDualSIM || !ssim2Present) && !settings.isSim1Present()) {

							LogHelper.log("AT", 1,
									"AtSimMonitor -> simChangeEvent() -> sim1Changed : not a dual sim phone : no sim found");
							blockTitle = ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_for_sim_removal);
							blockReason = ResourceUtils.getString(AntiTheftStrings.msg_at_report_reason_sim_removal);
							cardId = ResourceUtils.getString(AntiTheftStrings.ga_at_reason_sim_removal);
							blockPhone = true;
							settings.setSimRemoved(true);

						}
					} else if (isDualSIM && slot1_changed) {

						if (ssim2Present) {
							LogHelper.log("AT", 1,
									"AtSimMonitor -> simChangeEvent() -> sim2Changed : sim found");
							blockPhone = true;
							settings.setSimRemoved(false);
						} else if (!isSim1Present && !settings.isSim1Present()) { // SIM removal case
							LogHelper.log("AT", 1,
									"AtSimMonitor -> simChangeEvent() -> sim2Changed : dual sim phone : no sim found");
							blockTitle = ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_for_sim_removal);
							blockReason = ResourceUtils.getString(AntiTheftStrings.msg_at_report_reason_sim_removal);
							cardId = ResourceUtils.getString(AntiTheftStrings.ga_at_reason_sim_removal);
							blockPhone = true;
							settings.setSimRemoved(true);
						}
					}

					// blockPhone is only set in branches where at least one slot changed, so
					// simSlotID here is SLOT_ZERO or SLOT_ONE.
					if (blockPhone) {
						LogHelper.log("AT", 1, "AtSimMonitor -> simChangeEvent() -> isSimChanged = true");

						// Check for PIN or Alternate corruption before any
						// operation

						if (AntitheftController.checkAlternateContactsAndBlock(true)) {
							LogHelper.log("AT", 1, "AtSimMonitor -> simChangeEvent() : PIN or Alternate corrupted");
							return;

						}

						settings = AntitheftSettings.getInstance();
						if (settings.isBlockOnSimChangeEnabled()) {
							LogHelper.log("AT", 1, "Setting blocked for SIM change : " + true);
							// One controller marks a pending dial call and a second records the
							// changed slot as the pending call state.
							AntitheftController portingInstance = new AntitheftController();
							portingInstance.setPendingDialCall(true);
							portingInstance = new AntitheftController();
							portingInstance.setPendingCallState(simSlotID);

							// The request carries the current time, the chosen title and reason,
							// and sim2SlotIndex as its slot.
							AntitheftHelper.startServiceFromSource(2, RequestFactory.createRequest(System.currentTimeMillis(), blockTitle,
									blockReason,sim2SlotIndex), blockTitle);

							SecurePrefs.putString2(ApplicationManager.getAppContext(), "Mobsec", "PREF_BLOCK_REASON", blockReason);
							AntitheftHelper.setActiveCardId(cardId);

							// When the phone is already blocked, stop here if the stored SIMs are back
							if (settings.isPhoneBlocked() && !monitor.isPrevSimChanged2(imsi1, curImsi2)) {
								return;
							}


							// Recorded before scheduling so the delayed SMS task runs against the
							// current changed-slot state.
							settings.setSim1Changed(slot0_changed);
							settings.setSim2Changed(slot1_changed);
							
							// Now schedule task to SendSmsToOwner.
							scheduleSendSmsToOwner(slot0_changed , slot1_changed);
													
						}
					
					}
					
					// Reached only when the policy branch runs to its end without an early return.
					SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_SIM_EVENT_CHECKING", false);
					if (StringUtils.isBlank(curImsi))
						curImsi = "";
				}

			}
		}
	}

	/**
	 * The passed identifiers become the new baseline for later comparisons, except in airplane
	 * mode, where the stored ones are kept.
	 */
	public static void storeSimChangeReport(String curImsi1, String curImsi2) {
		AntitheftSettings settings = AntitheftSettings.getInstance();


		if (!SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext())) {
			settings.setPreviousSim1Id(curImsi1);
			settings.setPreviousSim2Id(curImsi2);
		}
	}

	/**
	 * Acts only when the phone is already blocked and both block-on-change and notify-on-change
	 * are enabled; one or two messages go to every contact depending on the flags and which
	 * identifiers are blank.
	 */
	static void notifySimChange(boolean slot0_changed ,boolean simPresent1 , boolean slot1_changed ,String curImsi1,String curImsi2) {
		

		// Used only to build the status message texts.
		AntitheftController portingInstance = new AntitheftController();
		if (!AntitheftSettings.getInstance().isPhoneBlocked()) {
			LogHelper.log("AT", 3, "Phone is not blocked so don't send message");
			return;
		} else {

			LogHelper.log("AT", 1, "AT :Control msg: notify on sim change ");


			if (AntitheftSettings.getInstance().isBlockOnSimChangeEnabled() && AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled()) {
				

				String textMsg = null;				

				// With simPresent1 and a non-blank slot-1 IMSI, both changed plus a non-blank
				// slot-2 IMSI sends one "SIMs changed" message on SLOT_ONE and returns; otherwise
				// a slot-1 or generic change message goes on SLOT_ZERO.
				if (simPresent1) {

					if (!StringUtils.isBlank(curImsi1)) {

						if (slot0_changed && slot1_changed && !StringUtils.isBlank(curImsi2)) {
							textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sims_changed_phone_blocked);
							sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ONE);

							return;
						}

						else if (slot0_changed) {
							textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sim_1_changed_phone_blocked);
							sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ZERO);

						}

						else if (!slot0_changed) {
							textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sim_changed_phone_blocked);
							sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ZERO);
						}
					}

					else if (slot0_changed && slot1_changed && StringUtils.isBlank(curImsi2)) {
						textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sims_removed_phone_blocked);
						sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ZERO);
						return;
					}

					else {
						textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sim_1_removed_phone_blocked);
						sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ONE);

					}

				}

				// Reached after the block above unless it returned: simPresent1 true, non-blank
				// slot-1 IMSI, both changed, blank slot-2 IMSI sends "SIM 1 changed" and then "SIM
				// 2 removed", both on SLOT_ZERO.
				if (slot0_changed && slot1_changed) {

					if (StringUtils.isBlank(curImsi2)) {
						textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sim_2_removed_phone_blocked);
						sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ZERO);

					} else {
						textMsg = portingInstance.buildStatusMessage(AntiTheftStrings.msg_at_sim_2_changed_phone_blocked);
						sendMessageToContacts(textMsg, TelephonyInfo.SLOT_ONE);

					}

				}
			}
		}

	}

	/**
	 * Sends to each number of each registered contact after stripping separators, skipping null or
	 * empty results; the same number listed twice is messaged twice, and eventID is always 0.
	 */
	private static void sendMessageToContacts(String textMessage, int simSlot) {
		ContactNumberRegistry contactNumberHelper = new ContactNumberRegistry();

		for (IContact iContact : contactNumberHelper.getContacts()) {
			IPhoneNumber[] phoneNumbers = iContact.getNumbers();
			for (IPhoneNumber iPhoneNumber : phoneNumbers) {

				String contactNumber = PhoneNumbers.stripSeparators(iPhoneNumber.getNumber());
				if (contactNumber != null && !contactNumber.equalsIgnoreCase("")) {
					sendMessageOnChannel(TransferRequest.SMS_CHANNEL, contactNumber, textMessage, 0, simSlot);

				}
			}
		}
	}

	/**
	 * Convenience form that always sends through SLOT_ZERO.
	 */
	public static void sendMessage(String channelKey, String address, String status, int eventID) {

		sendMessageOnChannel(channelKey, address, status, eventID, TelephonyInfo.SLOT_ZERO);
	}

	/**
	 * HTTP-channel requests only log a push event with address and eventID, ignoring status and
	 * slot; other non-null channels go to sendMessageWithType; a null channel sends nothing.
	 */
	public static void sendMessageOnChannel(String channelKey, String address, String status, int eventID, int simSlot) {

		if (channelKey != null && channelKey.equals(TransferRequest.HTTP_CHANNEL)) {
			PushUtils.logEvent(address, eventID, null);
		} else {
			if (channelKey != null) {
				AntitheftHelper.sendMessageWithType(channelKey, address, status, simSlot);
			}

		}
	}

	/**
	 * Runs the task once after 5 * 60 * 1000 = 300000 ms (five minutes) on a new Timer thread per
	 * call; handleSimChangeEvent passes slot0_changed and slot1_changed, which are forwarded to
	 * SmsToOwnerTask in that order.
	 */
	public static void scheduleSendSmsToOwner(boolean TaskStatus,boolean AlarmStatus) {

		LogHelper.log("AT", 3, "AT :ControlMsg : _start SendSmsToOwner task ");
		final SmsToOwnerTask sendSmsToOwnerTask = new SmsToOwnerTask(TaskStatus,AlarmStatus);

		final Timer sendSmsTaskTimer = new Timer();
	
			sendSmsTaskTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						sendSmsToOwnerTask.run();
					} finally {
						// Cancelling in finally ends the timer thread even when the task throws,
						// so each call leaves no thread behind.
						sendSmsTaskTimer.cancel();
					}
				}
			}, 5 * 60 * 1000L);
		
	}

	/**
	 * Reads both live IMSIs and saves them as the new baseline, skipped in airplane mode; if
	 * getInstance2 throws at the slot-2 read, slot 1 is already updated while slot 2 keeps its old
	 * value.
	 */
	public static void storeNewSimIdentifier() {
		Context ctx = ApplicationManager.getAppContext();
		if (!SystemSettingsHelper.isAirplaneModeOn(ctx)) {
			try {
				String imsi1 = TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).getImsi1();
				AntitheftSettings.getInstance().setPreviousSim1Id(imsi1);
				String imsi2 = TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).getImsi2();
				AntitheftSettings.getInstance().setPreviousSim2Id(imsi2);
			} catch (SecurityException se) {
				LogHelper.logException("AT", 3, "storeNewSimIdentifier : exc ", se);
			}
		}

	}

}

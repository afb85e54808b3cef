/*
 * Collects details for up to two SIM slots and keeps them in static fields that a singleton handle
 * reads: device ids, IMSIs, subscription ids, SIM states, phone and network types, operator names
 * and country codes. getInstance picks the telephony service, then getVitalInfo clears every value
 * and runs the load methods in a fixed order. Each load tries candidate method names by
 * reflection, then per-slot default managers, then the plain manager for the first slot. The first
 * method name that yields a value is saved in a preference store and is the only candidate on
 * later loads; a dual-SIM flag in the same store steers several queries.
 */
package com.bratavio.lib.system.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A handle with no state of its own: every getter reads static fields, so all handles and static
 * callers share one set of values, and resetTelephony or getVitalInfo changes what every handle
 * returns.
 */
public final class TelephonyInfo {
	/**
	 * Slot arguments for the per-slot reflective lookups; they also decide which subscription id
	 * replaces the argument. getInstance may change them to 1 and 5 on one manufacturer's devices,
	 * and they stay changed for the life of the process.
	 */
	public static int SLOT_ZERO = 0;
	public static int SLOT_ONE = 1;

	/**
	 * Set by getInstance before loading; getVitalInfo treats null as not initialised and routes
	 * through getInstance instead of loading directly.
	 */
	private static TelephonyInfo sharedInstance = null;
	/**
	 * Receiver for reflective calls unless useMsimService is set; getInstance may replace it with
	 * the "phone_msim" service when that service is itself a TelephonyManager.
	 */
	private static TelephonyManager telephonyManager = null;
	private static Context appContext = null;
	/**
	 * Class searched for per-slot methods: first the runtime class of the chosen manager, later
	 * the multi-SIM manager class if it can be loaded. The lookups that read it depend on
	 * getInstance having set it.
	 */
	private static Class<?> telephonyClass = null;
	/**
	 * Loaded again by the subscription lookups if still null; it stays null where the class cannot
	 * be found, and the subscription lookups are then skipped.
	 */
	private static Class<?> subscriptionManagerClass = null;
	/**
	 * Per-slot values, suffix 1 for SLOT_ZERO and suffix 2 for SLOT_ONE, with numbers such as
	 * states and types kept as decimal text. resetValues returns them all to empty; the final
	 * fallback steps store whatever the manager returns, without a blank check.
	 */
	private static String imei1 = "";
	private static String imei2 = "";
	private static String imsi1 = "";
	private static String imsi2 = "";
	private static String operatorName1 = "";
	private static String operatorName2 = "";
	private static String mobileNumber1 = "";
	private static String mobileNumber2 = "";
	private static String simState1 = "";
	private static String simState2 = "";
	private static String networkCountryIso1 = "";
	private static String networkCountryIso2 = "";
	private static String simCountryIso1 = "";
	private static String simCountryIso2 = "";
	private static String phoneType1 = "";
	private static String phoneType2 = "";
	private static String networkType1 = "";
	private static String networkType2 = "";
	private static String subscriberId1 = "";
	private static String subscriberId2 = "";

	/**
	 * Set when the "phone_msim" service object is not a TelephonyManager. Reflective calls then go
	 * to that service instead of telephonyManager. resetTelephony clears this flag.
	 */
	private static boolean useMsimService = false;
	/**
	 * Set for the length of a load and cleared on both normal exit and a SecurityException; while
	 * it is true, any further getVitalInfo call returns false without loading.
	 */
	public static boolean vitalInfoInProgress = false;

	/**
	 * Candidate names, tried in array order. Each load method replaces its array with a
	 * one-element array holding the name saved in the preference store, and that replacement lasts
	 * for the process even if the store is cleared later.
	 */
	private static String[] deviceIdMethods = { "getDeviceId", "getDeviceIdGemini", "getDeviceIdExt", "getImei" };

	private static String[] subscriberIdMethods = { "getSubscriberId", "getSubscriberIdExt", "getSubscriberIdGemini", "getSimCardId", "getSimSerialNumber" };

	private static String[] networkOperatorMethods = { "getNetworkOperatorName", "getSimOperatorName", "getNetworkOperator", "getSimOperator", "getSimOperatorNameGemini",
			"getNetworkOperatorNameExt", "getNetworkOperatorNameGemini", "getSimOperatorGemini", "getNetworkOperatorForSubscription", "getSimOperatorNameForSubscription",
			"getSimOperatorNumericForSubscription" };

	private static String[] line1NumberMethods = { "getLine1Number", "getLine1NumberGemini", "getMsisdn", "getLine1NumberForSubscriber" };

	private static String[] simStateMethods = { "getSimStateGemini", "getIccState", "getSimState" };

	private static String[] phoneTypeMethods = { "getPhoneType", "getCurrentPhoneType", "getPhoneTypeGemini", "getPhoneTypeExt" };

	private static String[] networkCountryIsoMethods = { "getNetworkCountryIso", "getNetworkCountryIsoGemini", "getNetworkCountryIsoExt", "getNetworkCountryIsoForSubscription" };

	private static String[] simCountryIsoMethods = { "getSimCountryIso", "getSimCountryIsoGemini", "getSimCountryIsoExt", "getSimCountryIsoForSubscription" };

	private static String[] networkTypeMethods = { "getNetworkType", "getNetworkTypeGemini", "getNetworkTypeExt" };

	/**
	 * Looked up on SubscriptionManager as one-argument methods and called with each slot number;
	 * the first element of the array result becomes that slot's subscription id.
	 */
	private static String[] subIdMethods = { "getSubId" };

	/**
	 * Used only by getDefaultDataSubscriberId, which matches these names against zero-argument
	 * methods rather than per-slot ones.
	 */
	private static String[] defaultDataSubIdMethods = { "getDefaultDataSubId", "getDefaultDataSubscriptionId" };

	public String getImei1() {
		return imei1;
	}

	public String getImei2() {
		return imei2;
	}

	public String getImsi1() {
		return imsi1;
	}

	public String getImsi2() {
		return imsi2;
	}

	/**
	 * Blank names are normalised to "" in the field itself, so a null stored by a fallback step is
	 * replaced on the first read.
	 */
	public String getOperatorName1() {
		if (PhoneNumberChecks.isBlank(operatorName1)) {
			operatorName1 = "";
		}
		return operatorName1;
	}

	public String getOperatorName2() {
		if (PhoneNumberChecks.isBlank(operatorName2)) {
			operatorName2 = "";
		}
		return operatorName2;
	}

	public String getMobileNumber1() {
		return mobileNumber1;
	}

	public String getMobileNumber2() {
		return mobileNumber2;
	}

	/**
	 * A blank state reads as "0" (TelephonyManager.SIM_STATE_UNKNOWN), so callers that compare or
	 * parse the state still work on a slot that was never loaded.
	 */
	public String getSimState1() {
		return PhoneNumberChecks.isBlank(simState1) ? "0" : simState1;
	}

	public String getSimState2() {
		return PhoneNumberChecks.isBlank(simState2) ? "0" : simState2;
	}

	/**
	 * Blank reads as "0" (PHONE_TYPE_NONE). On the manufacturer tested below a stored type of 5 is
	 * reported as "1"; every other value passes through unchanged.
	 */
	public String getPhoneType1() {
		if (PhoneNumberChecks.isBlank(phoneType1)) {
			return "0";
		}

		if (Build.MANUFACTURER.equals("HTC") && Integer.valueOf(phoneType1) == 5) {
			return "1";
		}

		return phoneType1;
	}

	public String getPhoneType2() {
		if (PhoneNumberChecks.isBlank(phoneType2)) {
			return "0";
		}

		if (Build.MANUFACTURER.equals("HTC") && Integer.valueOf(phoneType2) == 5) {
			return "1";
		}

		return phoneType2;
	}

	public String getSubscriberId1() {
		return subscriberId1;
	}

	public String getSubscriberId2() {
		return subscriberId2;
	}

	/**
	 * Takes the first non-blank code in a fixed order: network code of the first slot, then of the
	 * second, then the SIM codes in the same slot order. For example "", "", "fr", "" gives "fr";
	 * null when all four are blank.
	 */
	public String getIso2() {
		try {
			String slot1Network = networkCountryIso1;
			String slot2Network = networkCountryIso2;
			String slot1Sim = simCountryIso1;
			String slot2Sim = simCountryIso2;

			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getIso(): slot1Network:" + slot1Network + " ,slot1Sim:" + slot1Sim + " ,slot2Network:" + slot2Network
					+ " ,slot2Sim:" + slot2Sim);

			if (!PhoneNumberChecks.isBlank(slot1Network)) {
				return slot1Network;
			} else if (!PhoneNumberChecks.isBlank(slot2Network)) {
				return slot2Network;
			} else if (!PhoneNumberChecks.isBlank(slot1Sim)) {
				return slot1Sim;
			} else if (!PhoneNumberChecks.isBlank(slot2Sim)) {
				return slot2Sim;
			}
		} catch (Exception e) {
			LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getIso() Exception: " + e);
		}
		return null;
	}

	/**
	 * First non-blank IMSI in slot order, or "" when neither slot has one.
	 */
	public String getImsi() {
		if (!PhoneNumberChecks.isBlank(imsi1)) {
			return imsi1;
		} else if (!PhoneNumberChecks.isBlank(imsi2)) {
			return imsi2;
		}
		return "";
	}

	/**
	 * Present needs a non-blank IMSI and a state other than "1" (SIM_STATE_ABSENT). An unloaded
	 * slot's state reads "0", so for it the IMSI alone decides.
	 */
	public boolean isSim1Present() {
		String simState = this.getSimState1();
		LogHelper.log("TELEPHONY", 1, "TelephonyInfo : isSim1Present(): SimId " + imsi1 + ", SimState" + simState);

		if (PhoneNumberChecks.isBlank(imsi1) || simState.equals("1")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSim2Present() {
		String simState = this.getSimState2();
		LogHelper.log("TELEPHONY", 1, "TelephonyInfo : isSim2Present(): SimId " + imsi2 + ", SimState" + simState);

		if (PhoneNumberChecks.isBlank(imsi2) || simState.equals("1")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean hasImsi() {
		if (!PhoneNumberChecks.isBlank(imsi1) || !PhoneNumberChecks.isBlank(imsi2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when either getter yields "1", so the remapping of type 5 to "1" on the manufacturer
	 * tested in getPhoneType1 also makes this true.
	 */
	public boolean isAnyPhoneTypeNone() {
		if (this.getPhoneType1().equals("1") || this.getPhoneType2().equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs the stored dual-SIM flag as well as two non-blank, different IMSIs; the same IMSI read
	 * for both slots gives false.
	 */
	public boolean hasDistinctDualSimImsi() {
		boolean isDualSim = PhoneNumberChecks.getBooleanPref(appContext, "Mobsec_Telephony", "is_dual_sim", false);
		if (isDualSim && !PhoneNumberChecks.isBlank(imsi1) && !PhoneNumberChecks.isBlank(imsi2) && !imsi1.equals(imsi2)) {
			return true;
		}

		return false;
	}

	// sim1 = slot1 = slot0 and sim2 = slot2 = slot1
	public boolean isSingleSim() {
		// -1 stays only when the getter's text is not numeric, since blank already reads "0"; -1
		// never equals PHONE_TYPE_CDMA, so such a slot is judged by its IMSI alone.
		int phoneType1Int = -1, phoneType2Int = -1;

		try {
			phoneType1Int = Integer.parseInt(this.getPhoneType1());
		} catch (NumberFormatException nfe) {
		}

		try {
			phoneType2Int = Integer.parseInt(this.getPhoneType2());
		} catch (NumberFormatException nfe) {
		}

		// Returns false only when each slot is either CDMA
		// or has no IMSI. For example, slot 1 with an IMSI and type "1" gives true.
		if ((TelephonyManager.PHONE_TYPE_CDMA == phoneType1Int || PhoneNumberChecks.isBlank(imsi1)) && (TelephonyManager.PHONE_TYPE_CDMA == phoneType2Int || PhoneNumberChecks.isBlank(imsi2))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads only the stored flag. getVitalInfo sets it to true when isDualSimSupported passes, and
	 * only resetTelephonyData clears it.
	 */
	public boolean isDualSimStored() {
		boolean isDualSim = PhoneNumberChecks.getBooleanPref(appContext, "Mobsec_Telephony", "is_dual_sim", false);
		return isDualSim;
	}

	/**
	 * Locked means state 2 (SIM_STATE_PIN_REQUIRED) or 3 (SIM_STATE_PUK_REQUIRED). getSimState1
	 * has already turned blank into "0", which falls through to false.
	 */
	public boolean isSim1Locked() {
		boolean returnVal = false;

		String simState = this.getSimState1();
		if (!PhoneNumberChecks.isBlank(simState)) {
			switch (Integer.parseInt(simState)) {
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				returnVal = true;
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				returnVal = true;
				break;
			}
		}

		return returnVal;
	}

	public boolean isSim2Locked() {
		boolean returnVal = false;

		String simState = this.getSimState2();
		if (!PhoneNumberChecks.isBlank(simState)) {
			switch (Integer.parseInt(simState)) {
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				returnVal = true;
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				returnVal = true;
				break;
			}
		}

		return returnVal;
	}

	/**
	 * Reloads IMSIs up to retryCount times with a 2-second sleep before each reload, so 3 retries
	 * can block the caller for about 6 seconds. The absent flags are read once before the loop.
	 * The loop stops early once every slot is absent or has an IMSI, and a retryCount of zero or
	 * less does nothing.
	 */
	public void retryImsi(int retryCount) {
		boolean sim1Absent = this.getSimState1().equals("1");
		boolean sim2Absent = this.getSimState2().equals("1");

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo : retryIMSI(): states absent:" + sim1Absent + "," + sim2Absent + " ,IMSIs:" + imsi1 + "," + imsi2);

		for (int count = 0; count < retryCount; count++) {
			if ((sim1Absent || !PhoneNumberChecks.isBlank(imsi1)) && (sim2Absent || !PhoneNumberChecks.isBlank(imsi2))) {
				break;
			}

			try {
				// An interrupt only cuts this wait short; the reload below still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			// retry
			loadSimIdentifiers();

			LogHelper.log("TELEPHONY", 1, "TelephonyInfo : retryIMSI(): count:" + count);
		}
	}

	/**
	 * Needs no handle and reloads only the IMSIs. It clears both first so the result reflects this
	 * read alone; a saved IMSI method name is still the only candidate tried.
	 */
	public static void forceImsiCalculation(Context context) {
		LogHelper.log("TELEPHONY", 1, "TelephonyInfo : forceIMSICalculation()");

		appContext = context.getApplicationContext();
		imsi1 = "";
		imsi2 = "";
		loadSimIdentifiers();
	}

	/**
	 * Clears the values, the multi-SIM flag and the handle, so the next getInstance chooses the
	 * service and loads everything again. Saved method names and the dual-SIM flag in the
	 * preference store survive.
	 */
	public static void resetTelephony() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo : resetTelephony()");

		resetValues();
		useMsimService = false;
		sharedInstance = null;
	}

	/**
	 * Also wipes the preference store, so the next load forgets the saved method names, the saved
	 * service name and the dual-SIM flag.
	 */
	public static void resetTelephonyData(Context context) {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo : resetTelephonyData() from shared pref");

		resetTelephony();
		appContext = context.getApplicationContext();
		PhoneNumberChecks.clearPrefs(context, "Mobsec_Telephony");
	}

	private TelephonyInfo() {
	}

	/**
	 * Stores the application context on every call, even when it returns the existing handle,
	 * because the preference helpers and the multi-SIM lookups read appContext.
	 */
	public static TelephonyInfo getInstance(Context context) {
		appContext = context.getApplicationContext();

		// HTC devices other than these models address the slots as 1 and 5
		if (Build.MANUFACTURER.equals("HTC") && !(Build.MODEL.equals("HTC Desire 516 dual sim") || Build.MODEL.equals("HTC Desire 326G dual sim"))) {
			SLOT_ZERO = 1;
			SLOT_ONE = 5;

		}

		// Creation path: the handle is stored before loading, so getVitalInfo sees it as not null
		// and loads instead of routing back here.
		if (sharedInstance == null) {
			LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getInstance() is null so fetching details again");

			sharedInstance = new TelephonyInfo();

			// A service name saved by an earlier run, set to "phone_msim" further down, replaces
			// the default telephony service.
			String telephonyServiceConst = readPrefOrEmpty("phone");
			if (telephonyServiceConst.equals("")) {
				telephonyServiceConst = Context.TELEPHONY_SERVICE;
			}

			telephonyManager = ((TelephonyManager) appContext.getSystemService(telephonyServiceConst));

			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getInstance() got TelephonyManager = " + telephonyManager);

			// With no manager nothing is loaded, and the handle comes back with every field empty,
			// so the getters give their blank defaults.
			if (telephonyManager == null) {
				return sharedInstance;
			}

			try {
				// The manager's runtime class is searched, so methods declared on a subclass of
				// TelephonyManager are found by the lookups.
				telephonyClass = Class.forName(telephonyManager.getClass().getName());

				// using android.telephony.SubscriptionManager to read the
				// default data subscriber id
				subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getInstance()  got SubscriptionManager = " + subscriptionManagerClass);
			} catch (ClassNotFoundException e1) {
			}

			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getInstance() telephonyServiceConst = " + telephonyServiceConst + " : class = " + telephonyClass.getName());

			// First load through the chosen manager; it may set the stored dual-SIM flag that is
			// checked next.
			getVitalInfo(appContext);

			boolean is_dual_sim = PhoneNumberChecks.getBooleanPref(appContext, "Mobsec_Telephony", "is_dual_sim", false);
			// When the first load did not mark the device as dual-SIM, a second pass goes through
			// the multi-SIM service.
			if (!is_dual_sim) {
				// if not found then try using MSimTelephony manager
				Object mSimTel = null;
				try {
					mSimTel = appContext.getSystemService("phone_msim");
				} catch (Exception e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getInstance() Exception:" + e);
				}

				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getInstance() mSimTel = " + mSimTel);

				if (mSimTel != null) {
					// A TelephonyManager from that service replaces the current one; any other
					// object is reached only through reflection, and useMsimService routes every
					// reflective call to it.
					if (mSimTel instanceof TelephonyManager) {
						telephonyManager = (TelephonyManager) mSimTel;
					} else {
						// not instance of TelephonyManager. So TelephonyManager methods cant be used now.
						useMsimService = true;
					}

					// reset the stored IMSI method
					writePref("IMSI", "");

					try {
						// If the multi-SIM class cannot be loaded, telephonyClass keeps the
						// earlier manager class and the second load searches that class again.
						telephonyClass = Class.forName("android.telephony.MSimTelephonyManager");
					} catch (ClassNotFoundException e) {
					}
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: telephonyClass = " + telephonyClass.getName());

					// Second full load; getVitalInfo clears every value first, so this result
					// replaces the first one.
					getVitalInfo(appContext);

					is_dual_sim = PhoneNumberChecks.getBooleanPref(appContext, "Mobsec_Telephony", "is_dual_sim", false);
					// The service name is saved only when the service is itself a
					// TelephonyManager, because getInstance casts whatever it looks up under the
					// saved name.
					if (is_dual_sim && !useMsimService) {
						writePref("phone", "phone_msim");
					}
				}
			}
		} else {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getInstance() is not null so returning previous");
		}

		return sharedInstance;
	}

	/**
	 * Returns false only while another load is running. With no handle it delegates to
	 * getInstance, which creates the handle and calls back here, and it returns true even when
	 * getInstance found no manager.
	 */
	public static boolean getVitalInfo(Context context) {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getVitalInfo()");

		if (vitalInfoInProgress) {
			return false;
		} else if (sharedInstance == null) {
			getInstance(context);
			return true;
		}

		appContext = context.getApplicationContext();
		vitalInfoInProgress = true;
		// Clearing first means nothing from a previous load survives a lookup that now comes back
		// blank.
		resetValues();

		try {
			// Order matters: subscription ids come first because the per-slot lookups for
			// non-state values pass them as the argument. IMEIs and IMSIs feed isDualSimSupported,
			// and phone types must be loaded before operator names, whose placeholder names depend
			// on them.
			loadSubscriberIds();
			loadDeviceIds();
			loadSimIdentifiers();
			loadSimStates();
			loadPhoneTypes();
			loadNetworkTypes();
			loadNetworkOperatorNames();
			loadNetworkCountryIsoCodes();
			loadSimCountryIsoCodes();
			loadMobileNumbers();

			// Only ever writes true; a false result leaves any flag saved earlier in place.
			if (isDualSimSupported()) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getVitalInfo() : isDualSimSupported : true");
				PhoneNumberChecks.putBooleanPref(appContext, "Mobsec_Telephony", "is_dual_sim", true);
			}
		} catch (SecurityException e) {
			LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getVitalInfo() SecurityException:" + e);

			sharedInstance = null;
			vitalInfoInProgress = false;
			throw e;
		}

		vitalInfoInProgress = false;

		return true;
	}

	private static void resetValues() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: resetValues()");

		imei1 = "";
		imei2 = "";
		imsi1 = "";
		imsi2 = "";
		operatorName1 = "";
		operatorName2 = "";
		mobileNumber1 = "";
		mobileNumber2 = "";
		simState1 = "";
		simState2 = "";
		subscriberId1 = "";
		subscriberId2 = "";
		networkCountryIso1 = "";
		networkCountryIso2 = "";
		simCountryIso1 = "";
		simCountryIso2 = "";
		phoneType1 = "";
		phoneType2 = "";
		networkType1 = "";
		networkType2 = "";
	}

	/**
	 * The class object is passed to invoke as the receiver, which invoke ignores for a static
	 * method; any other failure is logged and the next name is tried. Only long[] and int[]
	 * results are read. Any other return type leaves both ids blank, and the loop then moves on.
	 */
	private static void loadSubscriberIds() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getSubscriberIds()");

		if (subscriptionManagerClass == null) {
			try {
				subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
			} catch (ClassNotFoundException e) {
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: got SubscriptionManager = " + subscriptionManagerClass);

		if (subscriptionManagerClass != null) {
			String prefMethod = readPrefOrEmpty("SUBSCRIBER_ID");
			// A saved name narrows the candidates to that one name.
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				subIdMethods = new String[] { prefMethod };
			}

			for (String methodName : subIdMethods) {

				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SUBSCRIBER ID with method : " + methodName);

				try {
					Method subIdMethod = findSubscriptionMethod(methodName, subscriptionManagerClass);

					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: got subId Method = " + ((subIdMethod == null) ? " null" : subIdMethod.toGenericString()));

					if (subIdMethod != null) {
						Class<?> returnType = subIdMethod.getReturnType();
						if (returnType != null) {
							// array return types are compared by their component type
							if (returnType.isArray()) {
								returnType = returnType.getComponentType();
							}
						}

						LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getSubscriberIds : return type is " + returnType);

						long[] subId1, subId2;
						int[] subId3, subId4;
						// Array return types were reduced to their component type above; for
						// example, a method returning long[] {3} for SLOT_ZERO gives subscriberId1
						// "3".
						if (returnType != null && returnType.equals(Long.TYPE)) {
							subId1 = (long[]) subIdMethod.invoke(subscriptionManagerClass, SLOT_ZERO);
							subId2 = (long[]) subIdMethod.invoke(subscriptionManagerClass, SLOT_ONE);

							// each id is assigned only if its array is not null and not empty
							if (subId1 != null && subId1.length != 0) {
								subscriberId1 = "" + subId1[0];
							} else {
								LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Sub ids 1 are null or empty");
							}

							if (subId2 != null && subId2.length != 0) {
								subscriberId2 = "" + subId2[0];
							} else {
								LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Sub ids 2 are null or empty");
							}
						} else if (returnType != null && returnType.equals(Integer.TYPE)) {
							subId3 = (int[]) subIdMethod.invoke(subscriptionManagerClass, SLOT_ZERO);
							subId4 = (int[]) subIdMethod.invoke(subscriptionManagerClass, SLOT_ONE);

							// each id is assigned only if its array is not null and not empty
							if (subId3 != null && subId3.length != 0) {
								subscriberId1 = subId3[0] + "";
							} else {
								LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Sub ids 1 are null or empty");
							}

							if (subId4 != null && subId4.length != 0) {
								subscriberId2 = subId4[0] + "";
							} else {
								LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Sub ids 2 are null or empty");
							}
						}

						// if any one of them is not blank, proceed
						if (!PhoneNumberChecks.isBlank(subscriberId1) || !PhoneNumberChecks.isBlank(subscriberId2)) {
							writePref("SUBSCRIBER_ID", methodName);
							break;
						}
					}
				} catch (InvocationTargetException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSubscriberIds(): InvocationTargetException: " + e);
				} catch (SecurityException e) {
					// Permission failures are rethrown so getVitalInfo can discard the handle;
					// other failures only move the loop to the next name.
					throw e;
				} catch (Exception e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSubscriberIds(): Exception: " + e);
				}
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getSubscriberIds : " + subscriberId1 + "," + subscriberId2);
	}

	/**
	 * Device ids go through three steps: the candidate names through getDeviceIdBySlot, then
	 * per-slot default managers, then the plain manager's getDeviceId for the first slot only. A
	 * saved name of "getDefaultManager" skips the first step, and each of the first two steps
	 * saves how it succeeded.
	 */
	private static void loadDeviceIds() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getDeviceIdentifiers()");

		String prefMethod = readPrefOrEmpty("IMEI");
		if (prefMethod.equalsIgnoreCase("getDefaultManager")) {
			
		} else {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				deviceIdMethods = new String[] { prefMethod };
			}

			for (String methodName : deviceIdMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get IMEI with method : " + methodName);

					// A blank result keeps the field's previous value, which resetValues has
					// already made empty.
					String tempImei = getDeviceIdBySlot(appContext, methodName, SLOT_ZERO);
					if (!PhoneNumberChecks.isBlank(tempImei)) {
						imei1 = tempImei;
					}

					tempImei = getDeviceIdBySlot(appContext, methodName, SLOT_ONE);
					if (!PhoneNumberChecks.isBlank(tempImei)) {
						imei2 = tempImei;
					}

					// stop once any IMEI is found
					if (!PhoneNumberChecks.isBlank(imei1) || !PhoneNumberChecks.isBlank(imei2)) {
						writePref("IMEI", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getDeviceIdentifiers() Exception:" + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(imei1) && PhoneNumberChecks.isBlank(imei2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get IMEI with default manager");

			// try using default TelephonyManager methods
			try {
				// The default-manager step passes the literal indexes 0 and 1, not SLOT_ZERO and
				// SLOT_ONE.
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					imei1 = defaultTelephonyManager.getDeviceId();
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					imei2 = defaultTelephonyManager.getDeviceId();
				}

				if (!PhoneNumberChecks.isBlank(imei1) || !PhoneNumberChecks.isBlank(imei2)) {
					writePref("IMEI", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getDeviceIdentifiers() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(imei1) && PhoneNumberChecks.isBlank(imei2)) {
			if (telephonyManager != null) {
				// Only the first slot is filled from the plain manager; the second stays blank.
				imei1 = telephonyManager.getDeviceId();
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDeviceIdentifiers() got Imei : " + imei1 + "," + imei2);
	}

	/**
	 * Same three steps as loadDeviceIds, but the lookups are called with isState true, so the slot
	 * number is always the argument and subscription ids are never passed.
	 */
	private static void loadSimStates() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getSimStates()");

		String prefMethod = readPrefOrEmpty("SIM_STATE");
		if (prefMethod.equalsIgnoreCase("getDefaultManager")) {

		} else {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				simStateMethods = new String[] { prefMethod };
			}

			for (String methodName : simStateMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM state with method : " + methodName);

					String tempSimState = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, true);
					if (!PhoneNumberChecks.isBlank(tempSimState)) {
						simState1 = tempSimState;
					}

					tempSimState = getSimInfoBySlot(appContext, methodName, SLOT_ONE, true);
					if (!PhoneNumberChecks.isBlank(tempSimState)) {
						simState2 = tempSimState;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(simState1) || !PhoneNumberChecks.isBlank(simState2)) {
						writePref("SIM_STATE", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSimStates() exception: " + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(simState1) && PhoneNumberChecks.isBlank(simState2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get state with default manager");

			// try using default TelephonyManager methods
			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					// The int state is stored as text; for example, SIM_STATE_READY (5) becomes
					// "5".
					simState1 = defaultTelephonyManager.getSimState() + "";
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					simState2 = defaultTelephonyManager.getSimState() + "";
				}

				if (!PhoneNumberChecks.isBlank(simState1) || !PhoneNumberChecks.isBlank(simState2)) {
					writePref("SIM_STATE", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSimStates() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(simState1) && PhoneNumberChecks.isBlank(simState2)) {
			if (telephonyManager != null) {
				simState1 = telephonyManager.getSimState() + "";
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotSimStates : " + simState1 + "," + simState2);
	}

	/**
	 * Same three steps as loadDeviceIds. Here the saved-name check uses contains("getDefault"), so
	 * any saved name with that text skips the candidate list, and the per-slot lookups pass the
	 * slot's subscription id when one was loaded.
	 */
	private static void loadSimIdentifiers() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getSimIdentifiers()");

		String prefMethod = readPrefOrEmpty("IMSI");
		if (prefMethod.contains("getDefault")) {
			
		} else {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				subscriberIdMethods = new String[] { prefMethod };
			}

			for (String methodName : subscriberIdMethods) {
				try {
					if (methodName == null) {
						methodName = "getSubscriberId";
					}

					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get IMSI with method : " + methodName);

					String tempImsi = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, false);
					if (!PhoneNumberChecks.isBlank(tempImsi)) {
						imsi1 = tempImsi;
					}

					tempImsi = getSimInfoBySlot(appContext, methodName, SLOT_ONE, false);
					if (!PhoneNumberChecks.isBlank(tempImsi)) {
						imsi2 = tempImsi;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(imsi1) || !PhoneNumberChecks.isBlank(imsi2)) {
						writePref("IMSI", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo:  getSimIdentifiers exception:" + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(imsi1) && PhoneNumberChecks.isBlank(imsi2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get IMSI with default manager");

			// try using default TelephonyManager methods
			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					imsi1 = defaultTelephonyManager.getSubscriberId();
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					imsi2 = defaultTelephonyManager.getSubscriberId();
				}

				if (!PhoneNumberChecks.isBlank(imsi1) || !PhoneNumberChecks.isBlank(imsi2)) {
					writePref("IMSI", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSimIdentifiers() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(imsi1) && PhoneNumberChecks.isBlank(imsi2)) {
			if (telephonyManager != null) {
				imsi1 = telephonyManager.getSubscriberId();
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Got IMSI : " + imsi1 + " ," + imsi2);
	}

	/**
	 * Operator names use only the candidate list and the default-manager step, which calls
	 * getNetworkOperator. The plain-manager fallbacks and the placeholder names come afterwards
	 * from recheckForNetworkOperators.
	 */
	private static void loadNetworkOperatorNames() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getNetworkOperatorNames()");

		String prefMethod = readPrefOrEmpty("OPERATOR");
		if (!prefMethod.equalsIgnoreCase("getDefaultManager")) {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				networkOperatorMethods = new String[] { prefMethod };
			}

			for (String methodName : networkOperatorMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get network operator with method : " + methodName);

					String tempOperatorName = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, false);
					if (!PhoneNumberChecks.isBlank(tempOperatorName)) {
						operatorName1 = tempOperatorName;
					}

					tempOperatorName = getSimInfoBySlot(appContext, methodName, SLOT_ONE, false);
					if (!PhoneNumberChecks.isBlank(tempOperatorName)) {
						operatorName2 = tempOperatorName;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(operatorName1) || !PhoneNumberChecks.isBlank(operatorName2)) {
						writePref("OPERATOR", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getNetworkOperatorNames() exception: " + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(operatorName1) && PhoneNumberChecks.isBlank(operatorName2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get NetworkOperator with default manager");

			// try using default TelephonyManager methods
			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					operatorName1 = defaultTelephonyManager.getNetworkOperator();
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					operatorName2 = defaultTelephonyManager.getNetworkOperator();
				}

				if (!PhoneNumberChecks.isBlank(operatorName1) || !PhoneNumberChecks.isBlank(operatorName2)) {
					writePref("OPERATOR", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getNetworkOperatorNames() using default exception: " + e);
			}
		}

		// takes care of both operator names
		recheckForNetworkOperators();

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotOperator : " + operatorName1 + "," + operatorName2);
	}

	private static void loadMobileNumbers() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getMobileNumbers()");

		mobileNumber1 = "";
		mobileNumber2 = "";

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotMobileNumbers : " + mobileNumber1 + "," + mobileNumber2);

	}

	/**
	 * Same three steps as loadDeviceIds; getIso2 gives these network codes priority over the SIM
	 * codes.
	 */
	private static void loadNetworkCountryIsoCodes() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getNetworkCountryIsoCodes()");

		String prefMethod = readPrefOrEmpty("NETWORK_COUNTRY_ISO_CODE");
		if (!prefMethod.equalsIgnoreCase("getDefaultManager")) {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				networkCountryIsoMethods = new String[] { prefMethod };
			}

			for (String methodName : networkCountryIsoMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM NETWORK COUNTRY iso CODE with method : " + methodName);

					String tempNetworkCountryIso = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, false);
					if (!PhoneNumberChecks.isBlank(tempNetworkCountryIso)) {
						networkCountryIso1 = tempNetworkCountryIso;
					}

					tempNetworkCountryIso = getSimInfoBySlot(appContext, methodName, SLOT_ONE, false);
					if (!PhoneNumberChecks.isBlank(tempNetworkCountryIso)) {
						networkCountryIso2 = tempNetworkCountryIso;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(networkCountryIso1) || !PhoneNumberChecks.isBlank(networkCountryIso2)) {
						writePref("NETWORK_COUNTRY_ISO_CODE", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getNetworkCountryIsoCodes() exception:  " + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(networkCountryIso1) && PhoneNumberChecks.isBlank(networkCountryIso2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM NETWORK COUNTRY iso CODE with default manager");

			// try using default TelephonyManager methods
			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					networkCountryIso1 = defaultTelephonyManager.getNetworkCountryIso() + "";
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					networkCountryIso2 = defaultTelephonyManager.getNetworkCountryIso() + "";
				}

				if (!PhoneNumberChecks.isBlank(networkCountryIso1) || !PhoneNumberChecks.isBlank(networkCountryIso2)) {
					writePref("NETWORK_COUNTRY_ISO_CODE", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getNetworkCountryIsoCodes() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(networkCountryIso1) && PhoneNumberChecks.isBlank(networkCountryIso2)) {
			if (telephonyManager != null) {
				networkCountryIso1 = telephonyManager.getNetworkCountryIso() + "";
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotNetworkCountryCodes : " + networkCountryIso1 + "," + networkCountryIso2);
	}

	/**
	 * Same three steps as loadDeviceIds; these SIM codes are getIso2's lower-priority choices.
	 */
	private static void loadSimCountryIsoCodes() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getSimCountryIsoCodes()");

		String prefMethod = readPrefOrEmpty("SIM_COUNTRY_ISO_CODE");
		if (!prefMethod.equalsIgnoreCase("getDefaultManager")) {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				simCountryIsoMethods = new String[] { prefMethod };
			}

			for (String methodName : simCountryIsoMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM COUNTRY iso CODE with method : " + methodName);

					String tempSimCountryIsoCode = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, false);
					if (!PhoneNumberChecks.isBlank(tempSimCountryIsoCode)) {
						simCountryIso1 = tempSimCountryIsoCode;
					}

					tempSimCountryIsoCode = getSimInfoBySlot(appContext, methodName, SLOT_ONE, false);
					if (!PhoneNumberChecks.isBlank(tempSimCountryIsoCode)) {
						simCountryIso2 = tempSimCountryIsoCode;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(simCountryIso1) || !PhoneNumberChecks.isBlank(simCountryIso2)) {
						writePref("SIM_COUNTRY_ISO_CODE", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSimCountryIsoCodes()  exception: " + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(simCountryIso1) && PhoneNumberChecks.isBlank(simCountryIso2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM COUNTRY iso CODE with default manager");

			// try using default TelephonyManager methods
			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					simCountryIso1 = defaultTelephonyManager.getSimCountryIso() + "";
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					simCountryIso2 = defaultTelephonyManager.getSimCountryIso() + "";
				}

				if (!PhoneNumberChecks.isBlank(simCountryIso1) || !PhoneNumberChecks.isBlank(simCountryIso2)) {
					writePref("SIM_COUNTRY_ISO_CODE", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSimCountryIsoCodes() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(simCountryIso1) && PhoneNumberChecks.isBlank(simCountryIso2)) {
			if (telephonyManager != null) {
				simCountryIso1 = telephonyManager.getSimCountryIso() + "";
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotSimCountryCodes : " + simCountryIso1 + "," + simCountryIso2);
	}

	/**
	 * Same three steps as loadDeviceIds, storing network type numbers as decimal text.
	 */
	private static void loadNetworkTypes() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getNetworkTypes()");

		String prefMethod = readPrefOrEmpty("NETWORK_TYPE");

		if (!prefMethod.equalsIgnoreCase("getDefaultManager")) {

			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				networkTypeMethods = new String[] { prefMethod };
			}

			for (String methodName : networkTypeMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get network type with method : " + methodName);

					String tempNetworkType = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, false);
					if (!PhoneNumberChecks.isBlank(tempNetworkType)) {
						networkType1 = tempNetworkType;
					}

					tempNetworkType = getSimInfoBySlot(appContext, methodName, SLOT_ONE, false);
					if (!PhoneNumberChecks.isBlank(tempNetworkType)) {
						networkType2 = tempNetworkType;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(networkType1) || !PhoneNumberChecks.isBlank(networkType2)) {
						writePref("NETWORK_TYPE", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getNetworkTypes() exception " + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(networkType1) && PhoneNumberChecks.isBlank(networkType2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get network type with default manager");

			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					networkType1 = defaultTelephonyManager.getNetworkType() + "";
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					networkType2 = defaultTelephonyManager.getNetworkType() + "";
				}

				if (!PhoneNumberChecks.isBlank(networkType1) || !PhoneNumberChecks.isBlank(networkType2)) {
					writePref("NETWORK_TYPE", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getNetworkTypes() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(networkType1) && PhoneNumberChecks.isBlank(networkType2)) {
			if (telephonyManager != null) {
				networkType1 = telephonyManager.getNetworkType() + "";
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotNetworkTypes : " + networkType1 + "," + networkType2);
	}

	/**
	 * Same three steps as loadDeviceIds; it runs before the operator names because
	 * setDefaultNetworkOperatorNames parses these values.
	 */
	private static void loadPhoneTypes() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getPhoneTypes()");

		String prefMethod = readPrefOrEmpty("PHONE_TYPE");
		if (!prefMethod.equalsIgnoreCase("getDefaultManager")) {
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				phoneTypeMethods = new String[] { prefMethod };
			}

			for (String methodName : phoneTypeMethods) {
				try {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM Phone Type with method : " + methodName);

					String tempPhoneType = getSimInfoBySlot(appContext, methodName, SLOT_ZERO, false);
					if (!PhoneNumberChecks.isBlank(tempPhoneType)) {
						phoneType1 = tempPhoneType;
					}

					tempPhoneType = getSimInfoBySlot(appContext, methodName, SLOT_ONE, false);
					if (!PhoneNumberChecks.isBlank(tempPhoneType)) {
						phoneType2 = tempPhoneType;
					}

					// if any one of them is not blank, proceed
					if (!PhoneNumberChecks.isBlank(phoneType1) || !PhoneNumberChecks.isBlank(phoneType2)) {
						writePref("PHONE_TYPE", methodName);
						break;
					}
				} catch (TelephonyException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getPhoneTypes() exception: " + e);
				}
			}
		}

		if (PhoneNumberChecks.isBlank(phoneType1) && PhoneNumberChecks.isBlank(phoneType2)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get SIM Phone Type with default manager");

			// try using default TelephonyManager methods
			try {
				TelephonyManager defaultTelephonyManager = getDefaultManagerBySlot(0);
				if (defaultTelephonyManager != null) {
					phoneType1 = defaultTelephonyManager.getPhoneType() + "";
				}
				defaultTelephonyManager = getDefaultManagerBySlot(1);
				if (defaultTelephonyManager != null) {
					phoneType2 = defaultTelephonyManager.getPhoneType() + "";
				}

				if (!PhoneNumberChecks.isBlank(phoneType1) || !PhoneNumberChecks.isBlank(phoneType2)) {
					writePref("PHONE_TYPE", "getDefaultManager");
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getPhoneTypes() using default exception: " + e);
			}
		}

		// if not found then try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(phoneType1) && PhoneNumberChecks.isBlank(phoneType2)) {
			if (telephonyManager != null) {
				phoneType1 = telephonyManager.getPhoneType() + "";
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: gotPhoneTypes : " + phoneType1 + "," + phoneType2);
	}

	/**
	 * Fills missing operator names in steps, checking needsOperatorName before each. The plain
	 * manager's SIM operator name and then its network operator name are tried, each only when
	 * both names are blank and only for the first slot. Placeholder names are set last if the
	 * first name is still blank.
	 */
	private static void recheckForNetworkOperators() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: recheckForNetworkOperators()");

		if (!needsOperatorName()) {
			return;
		}

		// try using direct TelephonyManager methods
		if (PhoneNumberChecks.isBlank(operatorName1) && PhoneNumberChecks.isBlank(operatorName2)) {
			if (telephonyManager != null) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: setting: telephonyManager.getSimOperatorName");

				operatorName1 = telephonyManager.getSimOperatorName();
			}
		}

		// if recheck needed then set SIM and SIM - CDMA names
		if (!needsOperatorName()) {
			return;
		} else {
			// try using direct TelephonyManager methods
			if (PhoneNumberChecks.isBlank(operatorName1) && PhoneNumberChecks.isBlank(operatorName2)) {
				if (telephonyManager != null) {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: setting: telephonyManager.getNetworkOperatorName");

					operatorName1 = telephonyManager.getNetworkOperatorName();
				}
			}

			if (!needsOperatorName()) {
				return;
			} else if (PhoneNumberChecks.isBlank(operatorName1)) {
				// The placeholders overwrite both names, including a real second name if one was
				// found.
				setDefaultNetworkOperatorNames();
			}
		}
	}

	/**
	 * Each slot gets "SIM - CDMA" when its phone type parses to PHONE_TYPE_CDMA (2), otherwise
	 * "SIM". For example, types "2" and "" give "SIM - CDMA" and "SIM", since "" fails to parse
	 * and stays -1.
	 */
	private static void setDefaultNetworkOperatorNames() {
		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: setDefaultNetworkOperatorNames()");

		int phoneTypeInt1 = -1, phoneTypeInt2 = -1;

		try {
			phoneTypeInt1 = Integer.parseInt(phoneType1);
		} catch (NumberFormatException nfe) {
		}

		try {
			phoneTypeInt2 = Integer.parseInt(phoneType2);
		} catch (NumberFormatException nfe) {
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: setDefaultNetworkOperatorNames :phone types are:" + phoneTypeInt1 + "," + phoneTypeInt2);

		if (TelephonyManager.PHONE_TYPE_CDMA == phoneTypeInt1) {
			operatorName1 = "SIM - CDMA";
		} else {
			operatorName1 = "SIM";
		}

		if (TelephonyManager.PHONE_TYPE_CDMA == phoneTypeInt2) {
			operatorName2 = "SIM - CDMA";
		} else {
			operatorName2 = "SIM";
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: setDefaultNetworkOperatorNames : " + operatorName1 + "," + operatorName2);
	}

	/**
	 * The two placeholder names count as missing. Returns true when the first name is missing;
	 * otherwise true only on a dual-SIM device (stored flag or isDualSimSupported) whose second
	 * name is missing. For example, "Op A" and "SIM" gives true on a dual-SIM device and false on
	 * a single-SIM one.
	 */
	private static boolean needsOperatorName() {
		boolean needsOperatorName = false;

		String operatorNameTmp1 = operatorName1, operatorNameTmp2 = operatorName2;

		if (!PhoneNumberChecks.isBlank(operatorNameTmp1) && !(operatorNameTmp1.equals("SIM") || operatorNameTmp1.equals("SIM - CDMA"))) {
			// First SIM has been found; on dual SIM devices the second one may still need a recheck
			boolean isDualSim = PhoneNumberChecks.getBooleanPref(appContext, "Mobsec_Telephony", "is_dual_sim", false);
			if (isDualSim || isDualSimSupported()) {
				if (PhoneNumberChecks.isBlank(operatorNameTmp2) || operatorNameTmp2.equals("SIM") || operatorNameTmp2.equals("SIM - CDMA")) {
					needsOperatorName = true;
				}
			}
		} else {
			needsOperatorName = true;
		}
		return needsOperatorName;
	}

	/**
	 * Never returns null: a blank key or a blank stored value both give "", which callers then
	 * compare with equals and equalsIgnoreCase.
	 */
	private static String readPrefOrEmpty(String value) {
		if (PhoneNumberChecks.isBlank(value)) {
			return "";
		}

		String pref = readPref(value);
		if (PhoneNumberChecks.isBlank(pref)) {
			pref = "";
		}

		return pref;
	}

	private static String readPref(String value) {
		return PhoneNumberChecks.getStringPref(appContext, "Mobsec_Telephony", value, "");
	}

	private static void writePref(String preference, String value) {
		PhoneNumberChecks.putStringPref(appContext, "Mobsec_Telephony", preference, value);
	}

	// sim slot is slot wise SLOT_ZERO or SLOT_ONE
	private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID) throws TelephonyException {
		// Finds a one-argument method by name, calls it with the slot number on the manager or the
		// multi-SIM service, and returns the result as text; "" when no method matches. Any
		// failure other than a permission error becomes a TelephonyException built with the method
		// name, and the caller moves on to its next candidate.
		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDeviceIdBySlot() : method:" + predictedMethodName + " ,slot:" + slotID);

		String imei = "";

		try {
			Method getSimID = findSingleArgMethod(predictedMethodName);

			if (getSimID != null) {
				Object[] parameters = new Object[] { slotID };

				Object ob_phone = null;
				if (!useMsimService) {
					ob_phone = getSimID.invoke(telephonyManager, parameters);
				} else {
					Object mSimTel = context.getSystemService("phone_msim");
					ob_phone = getSimID.invoke(mSimTel, parameters);
				}

				if (ob_phone != null) {
					imei = ob_phone.toString();
				}
			}
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getDeviceIdBySlot() exception: " + e);
			throw new TelephonyException(predictedMethodName);
		}

		return imei;
	}

	// sim slot is slot wise SLOT_ZERO or SLOT_ONE
	// isState=true for states
	private static String getSimInfoBySlot(Context context, String predictedMethodName, int slotID, boolean isState) throws TelephonyException {
		// Method choice: a one-argument method matched by name, else an exact int-argument method,
		// else one taking the SimCardID enum. If the call fails and the enum form was chosen, it
		// retries with the enum constant for the slot. String results are returned as they are and
		// Integer results as decimal text; anything else, null included, gives "".
		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getSimInfoBySlot() : method:" + predictedMethodName + " ,slot:" + slotID);

		Class<?> SimCardIDClass = null;

		try {
			String imsi = "";

			Class<?>[] simCardIDParams = new Class<?>[] { Integer.TYPE };
			Method getSimID = null;

			try {
				getSimID = findSingleArgMethod(predictedMethodName);
				if (getSimID == null) {
					// Reached only when no one-argument method matched; getMethod throws when the
					// int form is also absent, which leads to the enum lookup in the catch block.
					getSimID = telephonyClass.getMethod(predictedMethodName, simCardIDParams);
				}
			} catch (Exception e) {
				// fall back to a method taking the SimCardID enum
				SimCardIDClass = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
				simCardIDParams[0] = SimCardIDClass;
				getSimID = telephonyClass.getMethod(predictedMethodName, simCardIDParams);
			}

			// The slot number is the default argument; for state queries it is never replaced.
			Object[] parameters = new Object[] { slotID };

			if (!isState) {
				// use the subscription id as the parameter when it is known
				if (SLOT_ZERO == slotID && !PhoneNumberChecks.isBlank(subscriberId1)) {
					parameters[0] = Integer.parseInt(subscriberId1);
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: found subIds:true ,parameter: " + parameters[0]);
				} else if (SLOT_ONE == slotID && !PhoneNumberChecks.isBlank(subscriberId2)) {
					parameters[0] = Integer.parseInt(subscriberId2);
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: found subIds:true ,parameter: " + parameters[0]);
				} else {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: found subIds:false ,parameter: " + parameters[0]);
				}
			}

			Object ob_phone;
			try {
				if (!useMsimService) {
					ob_phone = getSimID.invoke(telephonyManager, parameters);
				} else {
					// The multi-SIM service is fetched again on every call rather than kept in a
					// field.
					Object mSimTel = context.getSystemService("phone_msim");
					ob_phone = getSimID.invoke(mSimTel, parameters);
				}
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getSimInfoBySlot(): invoking Exception:" + e);

				// try to find a enum type to pass for int arg if the method invocation fails
				if (SimCardIDClass != null) {
					// ID_ONE is used for SLOT_ONE and ID_ZERO for any other slot value.
					Field field = SimCardIDClass.getDeclaredField((slotID == SLOT_ONE) ? "ID_ONE" : "ID_ZERO");
					field.setAccessible(true);
					parameters[0] = field.get(SimCardIDClass);

					if (!useMsimService) {
						ob_phone = getSimID.invoke(telephonyManager, parameters);
					} else {
						Object mSimTel = context.getSystemService("phone_msim");
						ob_phone = getSimID.invoke(mSimTel, parameters);
					}
				} else {
					ob_phone = null;
				}
			}

			if (ob_phone != null && ob_phone instanceof String) {
				imsi = ob_phone.toString();
			} else if (ob_phone != null && (ob_phone.getClass() == int.class || ob_phone.getClass() == Integer.class)) {
				imsi = "" + ob_phone;
			} else {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: returning empty");
				imsi = "";
			}

			return imsi;
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			LogHelper.log("TELEPHONY", 5, "TelephonyInfo: SiminfoBySlot Exception:" + e);
			throw new TelephonyException(predictedMethodName);
		}
	}

	/**
	 * Three separate tests, any one of which is enough: a SIM count of 2; two non-empty, different
	 * IMEIs; or different IMSIs with the second non-empty. An empty first IMSI with a non-empty
	 * second therefore still counts.
	 */
	private static boolean isDualSimSupported() {
		// whenever simcount=2, we assume dual sim

		if (getSimCount() == 2) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: isDualSimSupported Returning true : simCount =2");
			return true;
		} else if ((imei1 != null && imei2 != null && !imei1.equals(imei2)) && (imei1.length() > 0 && imei2.length() > 0)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: isDualSimSupported Returning true : imei :" + imei1 + " : " + imei2);
			return true;
		} else if (imsi1 != null && imsi2 != null && !imsi1.equals(imsi2) && (imsi2.length() > 0)) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: isDualSimSupported Returning true : imsi :" + imsi1 + " : " + imsi2);
			return true;
		} else {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: isDualSimSupported Returning false : imei :" + imei1 + " : " + imei2 + " :: imsi : " + imsi1
					+ " : " + imsi2);
			return false;
		}
	}

	/**
	 * Matches by substring of the method's full signature text, so a name also matches longer
	 * names that contain it, and the first match in getMethods order wins; null when nothing
	 * matches.
	 */
	private static Method findSingleArgMethod(String name) {
		Method[] methods = telephonyClass.getMethods();

		for (Method method : methods) {
			// get only one parameter methods
			if (method.toString().contains(name) && method.getParameterTypes().length == 1) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getMethodWithOneParameter() found name match and parameterLen=1,hence returning");

				return method;
			}
		}

		return null;
	}

	// get SubscriptionManager Method
	private static Method findSubscriptionMethod(String name, Class<?> subscriptionManagerClass) {
		// Same substring matching as findSingleArgMethod, over SubscriptionManager's public
		// one-argument methods.
		Method[] methods = subscriptionManagerClass.getMethods();

		for (Method method : methods) {
			// get only one parameter methods
			if (method.toString().contains(name) && method.getParameterTypes().length == 1) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getSubscriptionMethodWithOneParameter() found name match and parameterLen=1,hence returning");

				return method;
			}
		}

		return null;
	}

	// get default Data SubscriberId methods
	private static Method findDefaultDataSubIdMethod(String name, Class<?> subscriptionManagerClass) {
		// Same substring matching, but only methods with no parameters qualify.
		Method[] methods = subscriptionManagerClass.getMethods();

		for (Method method : methods) {
			// get only zero parameter methods
			if (method.toString().contains(name) && method.getParameterTypes().length == 0) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDefaultDataSubscriptionIdMethod() found name match and parameterLen=0,hence returning");

				return method;
			}
		}

		return null;
	}

	/**
	 * Calls a no-argument getSimCount and parses its text. The result is 0 when the method cannot
	 * be found, returns null, or fails with anything but a permission error, which is rethrown.
	 */
	private static int getSimCount() {
		int simCount = 0;

		try {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get sim count using method getSimCount()");

			Method getSimCount = telephonyClass.getMethod("getSimCount", (Class<?>[]) null);
			if (getSimCount != null) {
				Object ob_phone = null;

				if (!useMsimService) {
					ob_phone = getSimCount.invoke(telephonyManager, (Object[]) null);
				} else {
					Object mSimTel = appContext.getSystemService("phone_msim");
					ob_phone = getSimCount.invoke(mSimTel, (Object[]) null);
				}

				if (ob_phone != null) {
					String name = ob_phone.toString();
					if (!PhoneNumberChecks.isBlank(name)) {
						LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getSimCount():" + name);
						simCount = Integer.parseInt(name);
					}
				}
			}
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getSimCount() exception: " + e);
		}

		return simCount;
	}

	/**
	 * Tries getDefault(int), then getTmBySlot(int), on telephonyClass and returns the result only
	 * if it is a TelephonyManager. Every other outcome gives null, which callers treat as this
	 * step being unavailable; permission errors are rethrown.
	 */
	private static TelephonyManager getDefaultManagerBySlot(int slotId) {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo : getDefaultManagerBySlot():" + slotId);

		Method method = null;
		Class<?>[] simCardIDParams = new Class<?>[] { Integer.TYPE };

		try {
			try {
				method = telephonyClass.getMethod("getDefault", simCardIDParams);
			} catch (Exception e) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDefaultManagerBySlot(): getDefault Exception:" + e);

				method = null;
			}

			if (method == null) {
				try {
					method = telephonyClass.getMethod("getTmBySlot", simCardIDParams);
				} catch (Exception e2) {
					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDefaultManagerBySlot(): getTmBySlot Exception:" + e2);
				}
			}

			if (method == null) {
				return null;
			}

			Object[] parameters = new Object[] { slotId };

			Object ob_phone = null;

			// The current receiver is passed either way; invoke ignores it if the method is
			// static.
			if (!useMsimService) {
				ob_phone = method.invoke(telephonyManager, parameters);
			} else {
				Object mSimTel = appContext.getSystemService("phone_msim");
				ob_phone = method.invoke(mSimTel, parameters);
			}

			if (ob_phone != null && ob_phone instanceof TelephonyManager) {
				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: found default manager");
				return (TelephonyManager) ob_phone;
			} else {
				return null;
			}

		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDefaultManagerBySlot(): Exception:" + e);
			return null;
		}
	}

	/**
	 * Returns the default data subscription id as text, or null when no zero-argument candidate
	 * returning int is found or every call fails. The first name that gives a value is saved, as
	 * in the load methods. The result is not kept in a field, so each call invokes the method
	 * again.
	 */
	public static final String getDefaultDataSubscriberId() {
		LogHelper.log("TELEPHONY", 3, "TelephonyInfo: getDefaultDataSubscriberId()");

		if (subscriptionManagerClass == null) {
			try {
				subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
			} catch (ClassNotFoundException e1) {
			}
		}

		LogHelper.log("TELEPHONY", 1, "TelephonyInfo: got SubscriptionManager = " + subscriptionManagerClass);

		String defaultSubId = null;

		if (subscriptionManagerClass != null) {
			String prefMethod = readPrefOrEmpty("DEFAULT_DATA_SUBSCRIBER_ID");
			if (!PhoneNumberChecks.isBlank(prefMethod)) {
				defaultDataSubIdMethods = new String[] { prefMethod };
			}

			for (String methodName : defaultDataSubIdMethods) {

				LogHelper.log("TELEPHONY", 1, "TelephonyInfo: Trying to get default data SUBSCRIBER ID with method : " + methodName);

				try {
					Method defaultDataSubIdMethod = findDefaultDataSubIdMethod(methodName, subscriptionManagerClass);

					LogHelper.log("TELEPHONY", 1, "TelephonyInfo: got default data subId Method = "
							+ ((defaultDataSubIdMethod == null) ? " null" : defaultDataSubIdMethod.toGenericString()));

					if (defaultDataSubIdMethod != null) {
						Class<?> returnType = defaultDataSubIdMethod.getReturnType();
						if (returnType != null) {
							// array return types are compared by their component type
							if (returnType.isArray()) {
								returnType = returnType.getComponentType();
							}
						}

						LogHelper.log("TELEPHONY", 1, "TelephonyInfo: default data SubscriberIds : return type is " + returnType);

						int defaultSubId3;
						if (returnType != null && returnType.equals(Integer.TYPE)) {
							// The class object is the receiver, ignored by invoke for a static
							// method; the cast unboxes the returned Integer.
							defaultSubId3 = (int) defaultDataSubIdMethod.invoke(subscriptionManagerClass);
							defaultSubId = String.valueOf(defaultSubId3);

							LogHelper.log("TELEPHONY", 1, "TelephonyInfo: getDefaultDataSubscriberId : " + defaultSubId);
						}

						// if blank, proceed to next
						if (!PhoneNumberChecks.isBlank(defaultSubId)) {
							writePref("DEFAULT_DATA_SUBSCRIBER_ID", methodName);
							break;
						}
					}
				} catch (InvocationTargetException e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getDefaultDataSubscriberId(): InvocationTargetException: " + e);
				} catch (SecurityException e) {
					throw e;
				} catch (Exception e) {
					LogHelper.log("TELEPHONY", 5, "TelephonyInfo: getDefaultDataSubscriberId(): Exception: " + e);
				}
			}
		}

		return defaultSubId;
	}

	// The names below are the forms in which callers ask for the same values.

	public static TelephonyInfo getInstance2(Context context) {
		// Each alias delegates unchanged, so it shares the original's static state and its side
		// effects.
		return getInstance(context);
	}

	public static boolean getVitalInfo2(Context context) {
		return getVitalInfo(context);
	}

	public static void resetTelephonyData2(Context context) {
		resetTelephonyData(context);
	}

	public boolean isSim1Present2() {
		return isSim1Present();
	}

	public boolean isSim2Present2() {
		return isSim2Present();
	}

	/** The phone type of the first SIM, as getPhoneType1 gives it. */
	public String getPhoneType() {
		return getPhoneType1();
	}
}

/*
 * Static entry points for licensing and registration. Queries go to the LicenseManager,
 * RegistrationManager and LicenseCardManager singletons. Actions either start background tasks or
 * build intents for BaseActionBarActivity that name a fragment class in EXTRA_FRAGMENT_NAME.
 * Shared state lives in SecurePrefs under the "Mobsec" store: submitMobileNumber writes the number
 * and country code there, and checkPendingTasks later reads those values and several pending flags
 * to resend or reschedule work. encrypt turns the device IMEI into an AES key, and getPhoneInfo
 * uses it to return the email and IMEI as a hex string.
 */
package com.bratavio.platform.renewal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.util.encoding.Base64Util;
import com.bratavio.java.StateUpdater;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.license.LicenseActivationChecker;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseActivationTask;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.LicenseStatusTask;
import com.bratavio.platform.license.backend.LicenseValidator;
import com.bratavio.platform.license.backend.LocationUploader;
import com.bratavio.platform.license.backend.RegistrationManager;
import com.bratavio.platform.license.backend.UpdateMobileNumberTask;
import com.bratavio.platform.license.scheduler.AccessibilityGcmTask;
import com.bratavio.platform.license.scheduler.AccessibilityJobSchedulerTask;
import com.bratavio.platform.license.services.StartEvents;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.license.ui.activities.ScrInsuranceHome;
import com.bratavio.platform.license.ui.activities.ScrWalkThrough;
import com.bratavio.platform.license.ui.registration.AboutProductFragment;
import com.bratavio.platform.license.ui.registration.PurchaseOptionsFragment;
import com.bratavio.platform.license.ui.registration.UserDetailsFragment;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenseHelper {
    
    public static void placeholderAction() {
    }
    
    public static boolean isLicenseValid(String licenseKey) {
        LicenseManager manager = LicenseManager.getInstance();
        return manager.isKeyValid(licenseKey);
    }
    
    /**
     * Passes the verification result and message to RegistrationManager, which keeps that state;
     * nothing is stored in this class.
     */
    public static void saveStatus(boolean status, String errorMessage) {
        RegistrationManager.getInstance().reportVerification(status, errorMessage);
    }
    
    public static void doNothing() {
    }
    
    public static void resetStatus() {
        RegistrationManager.getInstance().clearPending();
    }

    /**
     * Returns the hex form of the AES/CBC ciphertext of inputStr, or null if any checked crypto
     * exception occurs. It expects a non-null IMEI, because the length call below runs without a
     * check.
     */
    public static String encrypt(String inputStr){
    	
    	Context context = ApplicationManager.getAppContext();
    	String imeiNo = TelephonyInfo.getInstance2(context).getImei1();
    	// Pad the key material with zeros up to 16 bytes
    	if (imeiNo.length() < 16) {
    		// The key is padded with zero digits. A 15-character IMEI gives i = 1, so the format
    		// "%01d" produces "0" and the result is 16 characters, the length that both an AES-128
    		// key and a CBC IV need.
    		int i = 16 - imeiNo.length();
    		imeiNo = imeiNo + String.format("%0" + i + "d", 0);
		}
    	String str = new String(imeiNo);
    	// The padded string's bytes, in the platform default charset, serve as both the key and
    	// the IV below. Both must be 16 bytes, so a longer IMEI makes init throw and the method
    	// returns null.
    	byte[] encryptedData =  str.getBytes();
    	byte[] aesKey = encryptedData;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(aesKey));
            byte[] encrypted = cipher.doFinal(inputStr.getBytes());
            // The hex encoding lets the ciphertext travel as plain text, for example inside
            // getPhoneInfo's result.
            return Base64Util.toHex(encrypted);
        }catch (InvalidKeyException e) {
			LogHelper.logException("REGISTRATION", 5, "RegistrationUtil.encrypt()", e);
		} catch (NoSuchAlgorithmException e) {
			LogHelper.logException("REGISTRATION", 5, "RegistrationUtil.encrypt()", e);
		} catch (NoSuchPaddingException e) {
			LogHelper.logException("REGISTRATION", 5, "RegistrationUtil.encrypt()", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogHelper.logException("REGISTRATION", 5, "RegistrationUtil.encrypt()", e);
		} catch (IllegalBlockSizeException e) {
			LogHelper.logException("REGISTRATION", 5, "RegistrationUtil.encrypt()", e);
		} catch (BadPaddingException e) {
			LogHelper.logException("REGISTRATION", 5, "RegistrationUtil.encrypt()", e);
		}
        return null;
    }

    
    /**
     * Copies the manager's model RegistrationError field by field into the other RegistrationError
     * type that callers use. A null error becomes null.
     */
    public static com.bratavio.java.license.RegistrationError getLicenseStatus() {
        LicenseManager manager = LicenseManager.getInstance();
        RegistrationError error = manager.getRegistrationError();
        if (error == null) {
            return null;
        }
        // The four fields keep their order: type, subCode, iStatusCode, strDescription.
        return new com.bratavio.java.license.RegistrationError(
                error.type, 
                error.subCode, 
                error.iStatusCode, 
                error.strDescription);
    }
    
    public static boolean isActivated() {
        LicenseManager manager = LicenseManager.getInstance();
        return manager.isLicenseActive();
    }
    
    public static void submitMobileNumber(final ResultListener listener, 
            String countryCode, String phoneNumber) {
        // The values are saved before the task runs, so checkPendingTasks can resend the same
        // number later from SecurePrefs.
        SecurePrefs.putString2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOBILE_NUMBER", phoneNumber);
        SecurePrefs.putString2(ApplicationManager.getAppContext(), "Mobsec", "PREF_COUNTRY_CODE", countryCode);

        // The task gets its values as a two-element array in the order country code, then phone
        // number.
        new UpdateMobileNumberTask(listener, 1000).execute(
                new String[]{countryCode, phoneNumber});
    }
    
    public static int getLicenseCode() {
        return LicenseManager.getInstance().getStatusCode();
    }
    
    public static String getStatusMessage() {

		// The checks run in a fixed order and the first match wins. For example, a state that
		// satisfies both 256L and 4L returns the first message, and an empty string means no
		// branch matched.
		if (StateUpdater.isFlagSet(256L)) {
			return ResourceUtils.getString(StringResources.phone_msg_svc_pirated);
		} else if (StateUpdater.isFlagSet(12L)) {
			return ResourceUtils.getString(StringResources.phone_msg_svc_trial_expired);
		} else if (StateUpdater.isFlagSet(4L)) {
			return ResourceUtils.getString(StringResources.phone_msg_svc_license_expired);
		} else if (StateUpdater.isFlagSet(128L)) {
			return ResourceUtils.getString(StringResources.phone_msg_svc_unregistered);
		} else if (StateUpdater.isFlagSet(8L)) {
			return ResourceUtils.getString(StringResources.phone_msg_svc_unavailable_trial);
		} else {
			return "";
		}

    }

	/**
	 * Returns true only when LicenseCardManager reports the card as dismissed for the current
	 * activation state.
	 */
	public static boolean isEnabled() {

		int activated = LicenseActivationChecker.getActivationState();
		if (LicenseCardManager.isCardDismissed(activated)) {
			return true;
		}
		return false;
	}

	public static void onFlagChanged(boolean isOn) {
	}
	
	/**
	 * Builds an explicit intent for StartEvents with three extras: IS_OTHER_MODULE from
	 * statusResponse, plus the phone number and country code.
	 */
	public static Intent createStartIntent(
            Context context,
            boolean statusResponse,
            String countryCode,
            String phoneNumber) {
	    String className = StartEvents.class.getName();
	    if (className == null) {
	        LogHelper.log("REGISTRATION", 5,
	            "Retrieving class name of service StartEvents failed.");
	        return null;
	    }
	    Intent intent = new Intent();
	    intent.setClassName(context, className);
	    intent.putExtra("IS_OTHER_MODULE", statusResponse);
	    intent.putExtra("MOBILE_NUMBER", phoneNumber);
	    intent.putExtra("COUNTRY_CODE", countryCode);
	    return intent;
	}

	public static void startSyncTask(ResultListener renewalReceiver,
			boolean restartAllowed) {
		 new com.bratavio.platform.license.backend.LicenseActivationTask(renewalReceiver, 2, 1000).execute(new Void[0]);
	}

	/**
	 * Returns null when READ_PHONE_STATE is not granted. Otherwise it returns the result of
	 * encrypt, which can also be null.
	 */
	public static String getPhoneInfo() {
		if (!PermissionUtil.hasAllPermissions(new String[]{"android.permission.READ_PHONE_STATE"})) {
			return null;
		}
		// The plaintext is the email, one space, then the IMEI, so a receiver can split the two at
		// the space.
		return encrypt(LicenseInfo2.getInstance().getEmail() + " " + TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).getImei1());
	}

	/** Runs the work that was left pending, as flagged in the preferences. */
    public static void checkPendingTasks() {

        Context context = ApplicationManager.getAppContext();
        boolean isNetworkConnected = NetworkUtils.isConnected(context);

        // Send location.
        if (isNetworkConnected && //
                SecurePrefs.getBoolean2(context, "Mobsec", "PREF_SEND_LOCATION", false) && //
                SecurePrefs.getBoolean2(context, "Mobsec", "PREF_ONE_DAY_ALLOWED", false)) {
        	// The one-day flag is cleared before sending, so a later call skips this branch until
        	// the flag is set to true again.
        	SecurePrefs.putBoolean2(context, "Mobsec", "PREF_ONE_DAY_ALLOWED", false);
            LogHelper.log("GENERAL", 1,
                "ConnectivityBroadcastReceiver : PREF_SEND_LOCATION");
            LicenseCardManager.sendLocationToServer(true);
        }

        // Renew
        boolean renewDeferred = SecurePrefs.getBoolean2(context, "Mobsec", "PREF_IS_RENEW_PENDING", false);
        // The stored status defaults to -1 when none is saved. Only the value 2 triggers a resend
        // below.
        int status = SecurePrefs.getInt2(context, "Mobsec", "PREF_MOB_VER_STATUS", -1);
        LogHelper.log("GENERAL", 1,
                "checkIfAnythingPending : status :" + status + " network available :"+isNetworkConnected + ":" + renewDeferred);
        if (isNetworkConnected && status == 2) {
            LogHelper.log("GENERAL", 1,
                    "ConnectivityBroadcastReceiver : updating mobile number if pending ");
            String phoneNumber = SecurePrefs.getString2(context, "Mobsec", "PREF_MOBILE_NUMBER", null);
            String countryCode = SecurePrefs.getString2(context, "Mobsec", "PREF_COUNTRY_CODE", null);
            // Resends the number saved by an earlier submitMobileNumber call, with no listener, so
            // nobody is told the result.
            submitMobileNumber(null, countryCode, phoneNumber);
        }
        // The renewal retry is scheduled even without network, because only the location and
        // mobile-number steps check connectivity.
        if (renewDeferred) {
        	scheduleRetry();
        }
		// Like the purchase check below, this upload starts whatever the network state.
		if (SecurePrefs.getBoolean2(context, "Mobsec", "PREF_USER_CONCERN_PENDING", false)) {
			LogHelper.log("GENERAL", 1, "ConnectivityBroadcastReceiver : PREF_USER_CONCERN_PENDING");
			LocationUploader locationUploader = new LocationUploader();
			locationUploader.startLocationUpload();
		}
		if (SecurePrefs.getBoolean2(context, "Mobsec", "PREF_PREMIUM_PURCHASE_PENDING", false)) {
			schedulePurchaseCheck();
		}
    }

    public static void refreshLicenseState() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        licenseManager.refreshState();
    }
    /**
     * Posts a RenewRestartTask to run after 60000 ms, which is one minute, on the handler from
     * BackgroundHandler.newLooper().
     */
    public static final void scheduleRetry() {
        Runnable task = new RenewRestartTask();
        BackgroundHandler.newLooper().postDelayed(task, 60000L);
    }
    /**
     * Works like scheduleRetry, with a PremiumRestartTask and the same one-minute delay.
     */
    public static final void schedulePurchaseCheck() {
        Runnable task = new PremiumRestartTask();
        BackgroundHandler.newLooper().postDelayed(task, 60000L);
    }

    public static boolean isLicensed() {
    	int activated = LicenseActivationChecker.getActivationState();
        return LicenseCardManager.isPromoCardShown(activated);
    }

    public static String getPromoteLink() {
        return ResourceUtils.getString(StringResources.msg_promote_link);
    }

	public static void checkLicenseExpiry() {
		EventSource buildInfoProvider = ApplicationManager.getInstance().getBuildInfo();
		// The update thread starts only when build info exists and reports server activation.
		// Otherwise the call does nothing.
		if (buildInfoProvider != null && buildInfoProvider.isActivatedOnServer()) {
			LicenseValidator.startUpdateThread();
		}
	}

	public static void clearLicenseData() {

		LicenseValidator.startSyncThread();
	}

	public static void launchWalkThrough() {
		Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrWalkThrough.class);
		// NEW_TASK is needed because the activity is started from the application context.
		// SINGLE_TOP reuses the walkthrough if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ApplicationManager.getInstance().getContext().startActivity(intent);
	}

	/**
	 * The intent is returned, not started, and already carries NEW_TASK, so it can be launched
	 * from a non-Activity context.
	 */
	public static Intent createFragmentIntent() {
		Intent intent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_FRAGMENT_NAME", PurchaseOptionsFragment.class.getName());
		return intent;
	}

	/**
	 * Sets no NEW_TASK flag, so the context passed in should be one that can start activities
	 * directly, such as an Activity.
	 */
	public static void openLicenseFragment(Context context) {
		Intent intent = new Intent(context, BaseActionBarActivity.class);
		intent.putExtra("EXTRA_DONT_SHOW_CARD", true);
		ScreenManager screenManager = ScreenManager.getInstance();
		// The renew screen list must be reloaded before nextScreen is called. If nextScreen
		// returns null, no activity is started.
		screenManager.reloadRenewScreens();
		String nextScreen = screenManager.nextScreen();
		if (nextScreen != null) {
			intent.putExtra("EXTRA_FRAGMENT_NAME", nextScreen);
			context.startActivity(intent);
		}
	}

	public static void openUpdateFragment(Context context) {

		Intent intent = new Intent(context, BaseActionBarActivity.class);
		ScreenManager screenManager = ScreenManager.getInstance();
		// Uses the restore screen list instead of the renew list and omits EXTRA_DONT_SHOW_CARD.
		// Otherwise it behaves like openLicenseFragment.
		screenManager.reloadRestoreScreens();
		String nextScreen = screenManager.nextScreen();
		if (nextScreen != null) {
			intent.putExtra("EXTRA_FRAGMENT_NAME", nextScreen);
			context.startActivity(intent);
		}
	}

	public static String getOnlineHelpUrl() {
		return ResourceUtils.getString(StringResources.phone_url_online_help);
	}

	public static final void startLicenseCheck() {
		LicenseValidator.startReportThread();
	}

	public static void openInsuranceHome(Context context) {
		Intent intent = new Intent(context, ScrInsuranceHome.class);
		context.startActivity(intent);
	}

	/**
	 * Returns the task without running it, or null when LicenseCardManager's stored flag is set,
	 * so callers must check for null before calling execute.
	 */
	public static AsyncTask createSyncTask(ResultListener renewalReceiver) {

		if (LicenseCardManager.isStoredFlagSet()) {
			return null;
		}
		return new LicenseStatusTask(renewalReceiver);
	}

	public static boolean isServiceActive() {
		return LicenseCardManager.isSubscriptionExpired();
	}

	public static Intent createSettingsIntent(Context context) {
		Intent intent = new Intent(context, BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", AboutProductFragment.class.getName());
		return intent;
	}

	public static final Intent createHomeIntent(Context context) {

		Intent intent = new Intent(context, BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", UserDetailsFragment.class.getName());
		return intent;
	}

	public static void triggerPurchaseCheck() {
		LicenseCardManager.schedulePromoIfPending();
	}
	/**
	 * JobScheduler exists from Lollipop (API 21) on, so older devices get the GCM-based component
	 * instead.
	 */
	public static ComponentName getAccessibilityComponent(Context context) {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return new ComponentName(context, AccessibilityGcmTask.class);
		}
		return new ComponentName(context, AccessibilityJobSchedulerTask.class);
	}

	/**
	 * The one-entry bundle travels as EXTRA_FRAGMENT_ARGS, so AboutProductFragment receives
	 * EXTRA_UPDATE_VDB as a fragment argument.
	 */
	public static Intent createUpdateVdbIntent(Context context) {
		Bundle bundle = new Bundle(1);
		bundle.putBoolean("EXTRA_UPDATE_VDB", true);
		Intent intent = new Intent(context, BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", AboutProductFragment.class.getName());
		intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
		return intent;
	}

	public static void handleVersionUpgrade(int oldBuild, int currentBuild) {
		// Only upgrades from build 19 or earlier apply the manager's upgrade step. For example, 19
		// applies it and 20 skips it.
		if (oldBuild <= 19) {
			LicenseManager.getInstance().applyUpgrade();
		}
		// Clears the build-updated flag before checkLicenseExpiry runs.
		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_BUILD_VERSION_UPDATED", false);
		
		checkLicenseExpiry();
	}

	public static boolean shouldSkipCheck() {


		EventSource provider = ApplicationManager.getInstance().getBuildInfo();
		// A missing provider and a trial build both skip the check.
		if (provider == null || provider.isTrial()) {
			return true;
		}
		boolean isAdvancedFDNBuild = FeatureFlags.isAdvanceFdn();
		// For advanced FDN builds, the check runs only when premium has lapsed and
		// isPremiumOrTrialOver is false. Any other non-trial build returns false and runs the
		// check.
		if (isAdvancedFDNBuild) {
			if (!provider.hasPremiumLapsed() || provider.isPremiumOrTrialOver()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts a new thread running a NoOpTask. No reference to the thread is kept, so callers
	 * cannot join or stop it.
	 */
	public static void startBackgroundThread() {
		Thread thread = new Thread(new NoOpTask());
		thread.start();
	}
}

package com.bratavio.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;

public class UiUtils {
	/**
	 * One shared instance is appended by every addInputFilter call. Reassigning it affects only
	 * later calls.
	 */
	public static InputFilter inputFilter = new WhitespaceFilter();

	public static void addInputFilter(EditText et) {
		// Existing filters keep their order and the shared filter goes last. Calling this twice on
		// one field adds it twice.
		InputFilter[] oldFilters = et.getFilters();
		InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];

		for (int i = 0; i < oldFilters.length; i++) {
			newFilters[i] = oldFilters[i];
		}
		newFilters[oldFilters.length] = inputFilter;
		et.setFilters(newFilters);
	}

	/**
	 * Information toast.
	 * 
	 * @param text
	 *            The text to be shown.
	 * @param duration
	 *            The duration of the Toast (LENGTH_LONG or LENGTH_SHORT).
	 * @return Returns a Toast to show the message.
	 */
	public static Toast makeToast(String text, int duration) {
		return ToastUtils.showToast(text, duration);
	}

	/**
	 * Information toast.
	 * 
	 * @param text
	 *            The text to be shown.
	 * @param duration
	 *            The duration of the Toast (LENGTH_LONG or LENGTH_SHORT).
	 */
	public static void showToast(String text, int duration) {
		ToastUtils.showCustomToast(text, duration);
	}

	/**
	 * Information toast.
	 * 
	 * @param res
	 *            The string resource to be shown.
	 * @param duration
	 *            The duration of the Toast (LENGTH_LONG or LENGTH_SHORT).
	 * @return Returns a Toast used to show the message.
	 */
	public static Toast makeToast(int res, int duration) {
		return ToastUtils.showToastResource(res, duration);
	}

	/**
	 * Information toast.
	 * 
	 * @param res
	 *            The string resource to be shown.
	 * @param duration
	 *            The duration of the Toast (LENGTH_LONG or LENGTH_SHORT).
	 */
	public static void showToast(int res, int duration) {
		ToastUtils.showCustomToastResource(res, duration);
	}

	/**
	 * Warning toast.
	 * 
	 * @param res
	 *            The string resource to be shown.
	 * @param duration
	 *            The duration of the Toast (LENGTH_LONG or LENGTH_SHORT).
	 */
	public static void showWarningToast(int res, int duration) {
		ToastUtils.showOverlayToastResource(res, duration);
	}

	/**
	 * Error toast.
	 * 
	 * @param res
	 *            The string resource to be shown.
	 * @param duration
	 *            The duration of the Toast (LENGTH_LONG or LENGTH_SHORT).
	 */
	public static void showErrorToast(int res, int duration) {
		ToastUtils.showOverlayCustomToastResource(res, duration);
	}

	/**
	 * Check network and warn about its state.
	 * 
	 * @return True if a warning was shown
	 */
	public static boolean checkNetworkAndWarn() {
		boolean status;
		if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
			// A warning is also shown when connected but the status for type 1 is non-zero. Only a
			// zero status returns false.
			if (NetworkUtils.getConnectionStatusForType(
					ApplicationManager.getAppContext(),
					1) == 0) {
				status = false;
			} else {
				status = true;
				UiUtils.makeToast(ApplicationManager.getInstance().getContext()
						.getString(AnalyticsStrings.phone_msg_updt_network_mobile_wifi_desc), Toast.LENGTH_LONG);
			}
		} else {
			status = true;
			UiUtils.makeToast(ApplicationManager.getInstance().getContext()
					.getString(AnalyticsStrings.phone_msg_updt_network_none_desc), Toast.LENGTH_LONG);

		}
		return status;
	}

	/**
	 * Expects hour 0-23. In 24-hour mode (7,5) gives "07:05" and (0,0) gives "00:00". In 12-hour
	 * mode (0,30) gives "12:30 AM", (12,0) gives "12:00 PM" and (13,5) gives "1:05 PM".
	 */
	public static String formatTime (int hour, int minutes) {
		String sFormatted = "";
		String sBuffer = "";

		boolean bis24Hr = DateFormat.is24HourFormat(ApplicationManager
				.getInstance().getContext());
		// AM or PM is decided from the hour before the 12-hour conversion below changes it.
		boolean bMorning = (hour < 12);
		if (!bis24Hr) {
			if (bMorning) {
				sFormatted = " AM";
			} else {
				sFormatted = " PM";
			}
		}

		// Calculate Hour.
		if (!bis24Hr) {
			if (hour > 12) {
				hour -= 12;
			} else if (hour == 0) {
				hour = 12;
			}
		}

		if (bis24Hr) {
			sBuffer = "";
			if (hour == 0) {
				sBuffer = "00";
			} else if (hour < 10) {
				sBuffer += "0" + hour;
			} else {
				sBuffer += hour;
			}
		} else {
			// Hours are not zero-padded in 12-hour mode.
			sBuffer = "" + hour;
		}
		if (minutes == 0) {
			sBuffer += ":00";
		} else if (minutes < 10) {
			sBuffer += ":0" + minutes;
		} else {
			sBuffer += ":" + minutes;
		}
		sBuffer += "" + sFormatted;
		
		return sBuffer;
	}
	
	public static void showInfoToast(final String text, final int duration) {
		ToastUtils.postToast(text, duration);
	}
	
    public static void showSuccessToast(final int res, final int duration) {
        ToastUtils.postToastResource(res, duration);
    }
    public static void showErrorToast(final String text, final int duration) {
    	ToastUtils.postCustomToast(text, duration);
    }
	public static void showInfoToast(final int res, final int duration) {
		ToastUtils.postDelayedToastResource(res, duration);
	}
	public static void showCustomToast(final int imageResourceId, final int imageGravity,final String headline,
             final int headlineFontSize,final String message,final int messageFontSize,final Bitmap image,final int duration){
		ToastUtils.postImageToast(imageResourceId,  imageGravity, headline,
             headlineFontSize, message, messageFontSize, image, duration);
	}
    public static void showSuccessToast(final String text, final int duration) {
        ToastUtils.postToastText(text, duration);
    }
    public static void showSuccessResToast(final int textResouceId, final int duration) {
        ToastUtils.postToastText(ResourceUtils.getString(textResouceId), duration);
    }
    public static void showInfoResToast(final int resouceId, final int duration) {
        ToastUtils.postToastAtFront(ResourceUtils.getString(resouceId), duration);
    }
    public static void showLongToast(final String text, final int duration) {
    	ToastUtils.postCustomToastText(text, duration);
    }
    public static void showErrorResToast(final int textResourceId, final int duration) {
    	ToastUtils.postCustomToastText(ResourceUtils.getString(textResourceId), duration);
    }
	
	/**
	 * Builds up the {@link Intent} to launch the application of the given
	 * context.
	 * 
	 * @param ctx
	 *            The context.
	 * @return Intent to launch the application.
	 */
	public static Intent createLaunchIntent(Context ctx) {
		// Precondition: the package must have a launch intent; otherwise launchIntent is null
		// here.
		Intent launchIntent = ctx.getPackageManager()
                .getLaunchIntentForPackage(ctx.getPackageName());
        
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return launchIntent;
	}
	/**
	 * Converts pixel value as per device density.
	 * 
	 * @param px
	 *            pixel value
	 * @param context
	 *            the context
	 * @return float value
	 */
	public static float pxToDp(float px,Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density. For example, 100 px at 320 dpi gives 50 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
	}
}

/*
 * Static helpers that share no state and each work from the Context passed in. They test for blank
 * strings, look up the package that handles phone calls, and store string sets in private
 * SharedPreferences. They also check whether an accessibility service from this app's own package
 * is enabled.
 */
package com.bratavio.sdk.appaccess;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import com.bratavio.lib.logging.LogHelper;

import java.util.List;
import java.util.Set;

public class SystemEventController {
	public static boolean isBlank(String str) {
		// Null, empty and whitespace-only strings all count as blank.
		if (str == null || "".equals(str.trim())) {
			return true;
		}
		return false;
	}

	static String getDialerPackageName(Context context) {
		// Returned unchanged if the lookup throws.
		String packageName = "com.android.phone";
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + "12345"));
			// If no activity resolves, resolveActivity yields null and the dereference throws. The
			// empty catch then keeps the default.
			packageName = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
		} catch (Exception th) {
		}
		return packageName;
	}

	static Set<String> getStringSet(Context context, String fileName, String key, Set<String> defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return prefs.getStringSet(key, defaultValue);
	}

	static void putStringSet(Context context, String fileName, String key, Set<String> value) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The removal is committed synchronously before the new set is applied asynchronously
		// through the same editor.
		editor.remove(key).commit();
		editor.putStringSet(key, value).apply();
	}

	static boolean isAccessibilityServiceEnabled(Context context) {
		// Below API 14 the check is skipped and reports false.
		if (Build.VERSION.SDK_INT < 14) {
			return false;
		}
		return isAccessibilityServiceEnabledInternal(context);
	}

	private static
	@TargetApi(value = 14)
	boolean isAccessibilityServiceEnabledInternal(Context context) {
		boolean retorno = false;
		try {
			AccessibilityManager mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// -1 is AccessibilityServiceInfo.FEEDBACK_ALL_MASK, so enabled services of every
			// feedback type are listed.
			List<AccessibilityServiceInfo> runningService = mAccessibilityManager.getEnabledAccessibilityServiceList(-1);

			if (runningService == null) {
				return false;
			}
			for (AccessibilityServiceInfo serviceInfo : runningService) {
				final ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
				// Each entry's resolve info and service info are null-checked before the package
				// comparison.
				if (resolveInfo != null &&
						resolveInfo.serviceInfo != null &&
						context.getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
					return true;
				}
			}
		} catch (Exception th) {
			// Any exception is logged, and the method falls through to return false.
			LogHelper.log("APP ACCESS", 5, "SystemEventController: " + "isAccessibilityServiceEnabled" + "() : Exception: " + th);
		}
		return retorno;
	}
}

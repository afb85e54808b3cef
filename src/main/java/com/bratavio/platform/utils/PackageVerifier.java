/*
 * Decides whether the installed package passes an integrity check. On Froyo or older, or in debug
 * builds, it stops the CallbackHolder and passes. Otherwise IntegrityChecker verifies the code
 * path and package name, and the result goes to notifyEvent.
 */
package com.bratavio.platform.utils;

import android.content.Context;
import android.os.Build;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.build.BuildFlags;

public class PackageVerifier {

	public static boolean isApkValid() {
		boolean ret = Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO
				|| BuildFlags.DEBUG_ENABLED;
		if (!ret) {
			Context context = ApplicationManager.getInstance().getContext();
			String packagePath = context.getPackageCodePath();
			String packageName = context.getPackageName();
			ret = IntegrityChecker.getInstance()
					.verify(packagePath, packageName);
			ApplicationManager
					.getInstance()
					.notifyEvent(
							14,
							ret, 80);
		} else {
			CallbackHolder.getInstance().stop();
			ret = true;
		}
		return ret;
	}

}

package com.bratavio.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;
import com.bratavio.java.asset.AesEncryptor;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.build.BuildFlags;

/**
 * Verifies the installed APK on a worker thread and handles the result on the UI thread.
 */
class StringResources extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Boolean> {

	final MessageHandler handler;
	
	StringResources(final MessageHandler handler) {
		super();
		this.handler = handler;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return checkFile(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}
	
	protected Boolean checkFile(Void... params) {
		// On API 8 and below, or in debug builds, the check counts as passed and nothing is
		// stored.
		boolean isApkSafe = Build.VERSION.SDK_INT <= 8 || BuildFlags.DEBUG_ENABLED;
		if (!isApkSafe) {
			String packagePath = ApplicationManager.getInstance()
					.getContext().getPackageCodePath();
			String packageName = ApplicationManager.getInstance()
					.getContext().getPackageName();
			isApkSafe = IntegrityChecker.getInstance().verify(packagePath, packageName);
			SharedPreferences.Editor edit = ApplicationManager.getInstance()
					.getContext()
					.getSharedPreferences("Mobsec", Context.MODE_PRIVATE)
					.edit();
			// Stores the result as "fileCheckValue" in the private "Mobsec" preferences. commit
			// writes synchronously, which is fine on this worker thread.
			edit.putBoolean("fileCheckValue", isApkSafe);
			edit.commit();
		}
		return isApkSafe;
	}

	protected void handleResult(Boolean result) {
		super.onPostExecute(result);
	
		// On failure, shows a long toast and sends event 10 with the handler.
		if(result == false) {
			UiUtils.makeToast(
					AesEncryptor.decodeString("E59080E6A080E6A480E78C80E28080E6A480E78C80E28080E6B880E6BC80E79080E28080E68480E28080E69C80E69480E6B880E79480E6A480E6B880E69480E28080E68C80E6BC80E78080E7A480E2B880")
					, Toast.LENGTH_LONG);
			ApplicationManager.getInstance().notifyEvent(10, handler,56);
		}
	}

}

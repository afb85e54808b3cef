/*
 * Receives the result of an AccountManager request and turns it into a message on
 * AccountUtil.handler: what 1 when the result bundle's boolean result is true, and what 2
 * otherwise.
 */
package com.bratavio.platform.utils;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;

final class PassOverlayLoginCallback implements
		AccountManagerCallback<Bundle> {
	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		if (future != null) {
			boolean loginSuccess = false;
			try {
				// getResult blocks until the request finishes. Each of its three checked failures
				// is logged and leaves loginSuccess false, so a failure still sends message 2.
				Bundle bnd = future.getResult();
				if (bnd != null) {
					loginSuccess = bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
					LogHelper.log("AT",
							1,
							"DlgFrgEnterPassOverlay : loginCallback : run : "
									+ loginSuccess);
				}
			} catch (OperationCanceledException e) {
				LogHelper
						.log("AT",
								5,
								"DlgFrgEnterPassOverlay : loginCallback : OperationCanceledException : "
										+ e);
			} catch (AuthenticatorException e) {
				LogHelper.log("AT",
						5,
						"DlgFrgEnterPassOverlay : loginCallback : AuthenticatorException : "
								+ e);
			} catch (IOException e) {
				LogHelper.log("AT",
						5,
						"DlgFrgEnterPassOverlay : loginCallback : IOException : "
								+ e);
			}

			// Nothing is sent when the shared handler is null, and a null future skips the whole
			// method.
			if (AccountUtil.handler != null) {
				if (loginSuccess)
					AccountUtil.handler.sendEmptyMessage(1);
				else
					AccountUtil.handler
							.sendEmptyMessage(2);
			}

		}
	}
}

/*
 * Looks up Google-type accounts through AccountManager. startLogin asks it to confirm credentials
 * for the account whose name equals the selected email, passing the shared static callback and the
 * caller's handler. If no account matches, it sends message 3 to that handler instead.
 */
package com.bratavio.platform.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

public class AccountUtil
{
	static Handler handler;
	
	private static AccountManagerCallback<Bundle> callback = new PassOverlayLoginCallback();

	public static Account[] getGoogleAccounts(Context actvity)
	{
		AccountManager manager = AccountManager.get(actvity);
		Account[] accounts = manager.getAccountsByType("com.google");

		return accounts;
	}

	public static void startLogin(Context ctx, String emailIdsSelected, String password,
			Activity activity, Handler handler)
	{
		LogHelper.log("AT", Log.DEBUG, "startLoginProcess");
		// Overwritten on each call, so the static field always holds the handler from the latest
		// login attempt.
		AccountUtil.handler = handler;
		boolean accountFound = false;

		AccountManager manager = AccountManager.get(ctx);
		Account[] accounts = manager.getAccountsByType("com.google");

		if (accounts != null)
		{
			for (Account account : accounts)
			{
				if (account.name.equals(emailIdsSelected))
				{
					accountFound = true;

					Bundle option = new Bundle();
					option.putString("authAccount", emailIdsSelected);
					option.putString("password", password);

					manager.confirmCredentials(account, option,
							activity, callback, AccountUtil.handler);
					// Stops at the first matching name, so at most one confirmation is started.
					break;
				}

			}
		}

		if (accountFound == false)
		{
			if (AccountUtil.handler != null)
			{
				AccountUtil.handler.sendEmptyMessage(3);
			}
		}
	}
}

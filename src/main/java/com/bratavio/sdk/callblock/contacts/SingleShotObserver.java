/*
 * Watches the call log once for the number in tag: the constructor registers it with a main-looper
 * handler, and the first change unregisters it and then deletes the latest call-log entry for that
 * number.
 */
package com.bratavio.sdk.callblock.contacts;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.sdk.callblock.CallBlockerSdk;

class SingleShotObserver extends ContentObserver
{
	private String tag;
	private Handler handler;
	private ContentResolver resolver;

	SingleShotObserver(String tag)
	{
		super(new Handler(Looper.getMainLooper()));
		handler 			= new Handler(Looper.getMainLooper());
		resolver 			= CallBlockerSdk.getContext().getContentResolver();
		this.tag = tag;
		resolver.registerContentObserver(CallLogs.CALL_LOG_URI, false, this);
	 }
	
	@Override
	public void onChange(boolean selfChange)
	{
		// Unregistering first keeps the change caused by the delete from reaching this observer
		// again.
		resolver.unregisterContentObserver(this);
		CallLogs.deleteLatestCallByNumber(CallBlockerSdk.getContext(), tag);
	}
}

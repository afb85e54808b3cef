/*
 * Handles an MMS delivered by WAP push. When the action and MIME type match and extras exist, it
 * looks for a sender number in the raw push bytes and then broadcasts MMS_RECEIVED_ACTION with an
 * empty mms extra.
 */
package com.bratavio.platform.defaultsmsapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives MMS WAP push deliveries and announces them with an MMS_RECEIVED_ACTION broadcast.
 */
public class IncomingMmsMonitorKitkat extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();
		String address="";
		if (action.equals("android.provider.Telephony.WAP_PUSH_DELIVER") && type.equals("application/vnd.wap.mms-message")) {

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				byte[] mmsData = bundle.getByteArray("data");

				String data = new String(mmsData);

				int startindex = data.indexOf("/TYPE");

				// The 15 characters just before /TYPE are taken as the sender span. For example,
				// /TYPE at index 40 gives characters 25 to 39.
				if (startindex > 0 && (startindex - 15 > 0)) {

					String uri = data.substring(startindex - 15, startindex);

					int endindex = uri.indexOf("+");

					// The address keeps the plus sign and the rest of the span. Without a plus
					// after the span's first character, it stays empty.
					if (endindex > 0) {
						address = uri.substring(endindex);
					}

				}
			
				Intent i1 = new Intent();
				i1.setAction("MMS_RECEIVED_ACTION");
				i1.putExtra("mms", "");
				context.sendBroadcast(i1);
			}
		}
	}
}

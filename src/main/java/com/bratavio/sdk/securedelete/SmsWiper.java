package com.bratavio.sdk.securedelete;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsUtils;

import java.util.ArrayList;

class SmsWiper implements Wiper {
	
	private WipeCallback controller;
	private WipeResult result;
	
	SmsWiper(WipeCallback controller) {
		this.controller = controller;
	}

	@Override
	public WipeResult wipe(Context context, int method) {

		result = new WipeResult(2, 0);
		controller.onProgress(4, result);

		// Cancellation is checked after the loop, so a cancelled run reports state 3 even if some
		// messages were wiped.
		int count = wipeMessages(context, method);

		if (controller.isCancelled()) {
			LogHelper.log("Secure Delete", 1,
					"Deletion of SMS cancelled by user ");
			result.result = 2;
			result.state = 3;
		} else if (count == 0) {
			result.result = 4;
			result.state = 4;
			LogHelper.log("Secure Delete", 1,
					"NO SMS: ");
		} else if (count > 0) {
			result.result = 1;
			result.state = 4;
			LogHelper.log("Secure Delete", 1,
					count + " SMS WIPED SUCCESSFULLY: ");
		} else {
			result.result = 2;
			result.state = 4;
			LogHelper.log("Secure Delete", 1,
					"SMS WIPE FAILED: ");
		}

		return result;
	}

	private int wipeMessages(Context context, int method) {

		int count = 0;

		ArrayList<Integer> smsListIds = SmsUtils.getSmsIds(context, null, null);
		LogHelper.log("Secure Delete", 1,
				"wipeAllPhone enters" + smsListIds);
		int size = 0;
		if (smsListIds != null)
			size = smsListIds.size();

		if (size != 0) {
			for (int i = 0; i < size && !controller.isCancelled(); i++) {
				// Null ids are skipped and not counted.
				if (smsListIds.get(i) != null) {
					SmsUtils.secureWipeSms2(context, smsListIds.get(i),	method);
					count++;
				}
				// Uses i before the increment: 4 messages report 0, 25, 50, 75.
				this.result.progress = ((float) i / size) * 100;
				controller.onProgress(4, result);
			}
		}

		return count;
	}

}

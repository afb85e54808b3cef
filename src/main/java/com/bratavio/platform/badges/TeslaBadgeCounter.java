/*
 * Badge counter that inserts the unread count into the TeslaCoil notifier content provider under a
 * tag naming this app's package and class.
 */
package com.bratavio.platform.badges;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class TeslaBadgeCounter extends BadgeCounter {

	@Override
	protected void setCount(int count) throws BadgeException {
		try {
			ContentValues cv = new ContentValues();
			// The tag joins the two names with a slash, for example "pkg/pkg.Main".
			cv.put("tag", getPackageName() + "/" + getClassName());
			cv.put("count", count);
			context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), cv);
		} catch (IllegalArgumentException ex) {
			// Thrown when the notifier provider is not available; ignored.
		} catch (Exception ex) {
			// Any other failure is rethrown as BadgeException carrying just its message.
			throw new BadgeException(ex.getMessage());
		} 
	}

	@Override
	public List<String> getSupportedPackages() {
		return Arrays.asList("com.teslacoilsw.launcher");
	}

	protected TeslaBadgeCounter() {
		super(null);
	}

}

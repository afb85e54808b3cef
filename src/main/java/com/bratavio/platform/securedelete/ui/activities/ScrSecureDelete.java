/*
 * Shows the secure-delete screen: a SecureDeleteFragment is added only on first creation, and the
 * title is set from a string resource every time.
 */
package com.bratavio.platform.securedelete.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.securedelete.WipeMessages;
import com.bratavio.platform.securedelete.ui.tasks.SecureDeleteFragment;

public class ScrSecureDelete extends BaseActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated and Android restores its
		// fragments itself, so adding one again would show a second copy.
		if (savedInstanceState == null) {
			showFragment(new SecureDeleteFragment(), null, false, null);
		}

		setTitle(getString(WipeMessages.phone_title_secdel));
	}

}

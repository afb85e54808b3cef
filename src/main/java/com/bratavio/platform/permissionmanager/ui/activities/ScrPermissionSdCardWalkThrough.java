/*
 * Shows a help screen for SD card access that closes when the user taps its button. onCreate reads
 * an optional "SDPath" string from the launching intent's extras and logs it. If a path is
 * present, it is put into the hint text through a formatted string resource; otherwise the
 * layout's own hint text stays.
 */
package com.bratavio.platform.permissionmanager.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.permissionmanager.LayoutIds;
import com.bratavio.platform.permissionmanager.StringIds;
import com.bratavio.platform.permissionmanager.ViewResourceIds;
import com.bratavio.platform.utils.ResourceUtils;

public class ScrPermissionSdCardWalkThrough extends BaseFragmentActivity implements View.OnClickListener {

	private TextView hintView;
	private Button gotItButton;
	private String sdCardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.scr_permission_sd_card_help);

		Bundle args = getIntent().getExtras();
		if (args != null) {
			// getString returns null when the key is absent, so sdCardPath can still be null even
			// when extras exist; the check before setText covers both cases.
			sdCardPath = args.getString("SDPath");
			LogHelper.log("PERMISSION", 1,
					"ScrPermissionSdCardWalkThrough: onCreate() : SD Path: " + sdCardPath);
		}
		
		hintView = (TextView) findViewById(ViewResourceIds.tvHint);
		gotItButton = (Button) findViewById(ViewResourceIds.btnGotIt);
		gotItButton.setOnClickListener(this);

		if (sdCardPath != null) {
			hintView.setText(ResourceUtils.getFormattedString(StringIds.lbl_permission_sd_card_hint,
					new Object[]{sdCardPath}));
		}
	}

	@Override
	public void onClick(View v) {
		LogHelper.log("PERMISSION", 3,
				"ScrPermissionSdCardWalkThrough: Got it button clicked");
		// Closes the screen without setting a result, so the caller only sees that it returned.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view references when the activity is destroyed.
		hintView = null;
		gotItButton = null;
	}
}

/*
 * Shows an upgrade screen with a download button, a skip text and a close icon. Download may open
 * a link from string resources through a view intent and then finishes the activity. Skip and
 * close only finish it.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.R;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiUtils;

public class ScrAccessibilityUpgrade extends FragmentActivity implements View.OnClickListener {

	private TextView skipView;
	private ImageView closeImage;
	private Button downloadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_accessibility);

		// Each cast assumes the layout contains a view with this id. A missing view would make the
		// following `setOnClickListener` call throw `NullPointerException`.
		downloadButton = (Button) findViewById(ViewIds.btnDownload);
		downloadButton.setOnClickListener(this);

		skipView = (TextView) findViewById(ViewIds.tvSkip);
		skipView.setOnClickListener(this);

		closeImage = (ImageView) findViewById(ViewIds.ivClose);
		closeImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the three registered ones match no branch and do
		// nothing.
		int nId = v.getId();

		if (ViewIds.btnDownload == nId) {
			openUpgradeLink();
			// The activity finishes whether or not the link was opened.
			closeActivity();
		} else if (ViewIds.tvSkip == nId) {
			closeActivity();
		} else if (ViewIds.ivClose == nId) {
			closeActivity();
		}
	}

	private void closeActivity() {
		finish();
	}

	private void openUpgradeLink() {

		// The view intent is started only when `checkNetworkAndWarn` returns false; otherwise this
		// method opens nothing.
		if (!UiUtils.checkNetworkAndWarn()) {
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setData(Uri.parse(getString(StringRes.link_upgraded_app_for_accessibility)));
			startActivity(in);
		}
	}

}

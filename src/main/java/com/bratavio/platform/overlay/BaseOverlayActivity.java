/*
 * Builds dialog-styled overlay windows. The constructor wraps the given context in a dialog theme.
 * setContentView inflates the caller's layout into the content frame of a shared overlay shell
 * layout. setDialogTitle fills that shell's title view, so it has an effect only after content has
 * been set.
 */
package com.bratavio.platform.overlay;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.ui.StyleIds;
import com.bratavio.platform.ui.ViewIds;

public class BaseOverlayActivity extends OverlayWindow {

	public BaseOverlayActivity(Context context) {
		super(new ContextThemeWrapper(context, StyleIds.QhTheme_Dialog),
				32);
	}

	@Override
	public void setContentView(int layoutResId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against a throwaway FrameLayout with attach set to false gives the shell its
		// layout params without adding it to any parent.
		View contentFrame = inflater.inflate(LayoutRes.dlg_overlay,
				new FrameLayout(this), false);
		final ViewGroup content = (ViewGroup) contentFrame
				.findViewById(ViewIds.flContentFrame);
		// The caller's layout is attached inside flContentFrame, so it sits within the shell
		// rather than replacing it.
		inflater.inflate(layoutResId, content, true);
		super.setContentView(contentFrame);
	}

	public void setDialogTitle(String title) {
		TextView tvTitle = (TextView) findViewById(ViewIds.tvTitle);
		// Before setContentView, or when the layout has no tvTitle, the title is silently ignored.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}
}

package com.bratavio.platform.settings;

import android.text.SpannableString;

public class SpannableTextItem extends TextItem {
	public SpannableString spannedText;

	public SpannableTextItem(int id, String text, SpannableString spannedText) {
		super(id, text);
		this.spannedText = spannedText;
	}

	/**
	 * Returning 6 sends the item to the double-text holder in
	 * SettingsListAdapter.onCreateViewHolder whatever selectable is, unlike TextItem's 0 or 12.
	 */
	@Override
	public int getLayoutType() {
		// double text layout
      return 6;
	}

	/**
	 * Equal when the TextItem part matches and both spanned texts are equal.
	 */
	@Override
	public boolean equals(final Object object) {
		return this == object
				|| super.equals(object) && object instanceof SpannableTextItem
			&& spannedText.equals(((SpannableTextItem) object).spannedText);
	}

}

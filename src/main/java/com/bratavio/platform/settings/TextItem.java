package com.bratavio.platform.settings;

/**
 * SettingsItem class that holds text data to be presented in a list item
 *
 */
public class TextItem extends SettingsItem {
	public String text;

	public TextItem(int id, String text) {
		super(id);
		this.text = text;
	}

	public TextItem(int id, String text, boolean defaultSelectedState) {
		super(id, defaultSelectedState);
		this.text = text;
	}

	@Override
	public int getLayoutType() {
		// 0: single text with right arrow, 12: plain single text
      return !selectable ? 0 : 12;
	}

	/**
	 * Needs super.equals, the same subclass and equal text. A null text throws
	 * NullPointerException once the earlier checks pass.
	 */
	@Override
	public boolean equals(final Object object) {
		return this == object
				|| super.equals(object) && object instanceof TextItem
			&& text.equals(((TextItem) object).text);
	}

}

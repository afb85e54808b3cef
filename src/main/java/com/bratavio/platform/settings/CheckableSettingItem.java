/*
 * String setting item that starts enabled with its default turned off and reports layout type 11.
 */
package com.bratavio.platform.settings;

public class CheckableSettingItem extends StringSettingItem {

	public CheckableSettingItem(int id, String title, String value) {
		super(id, title, value);
		enabled = true;
		defaultOn = false;
	}
	
	@Override
	public int getLayoutType() {
		return 11;
	}

}

/*
 * Holds one keyword and a checked flag for the category screen, along with a reference to its
 * owning fragment. The flag is read and changed through getChecked and setChecked.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class KeywordItem extends ConfigFlags
{
	final TraiCategoryFragment owner;
	public String keyword;
	public boolean checked;

	public KeywordItem(TraiCategoryFragment fragment, String keyword, boolean checked)
	{
		owner = fragment;
		this.keyword = keyword;
		this.checked = checked;
	}

	public boolean getChecked()
	{
		return this.checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}

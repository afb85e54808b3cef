/*
 * Abstract RecyclerView row holder: each subclass fills its views from a SettingItem in bind and
 * attaches the supplied click listener.
 */
package com.bratavio.platform.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

	public BaseItemViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bind(SettingItem item, View.OnClickListener clickListener);
}

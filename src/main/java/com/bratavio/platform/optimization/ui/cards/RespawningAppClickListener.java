/*
 * Flips the selection of one respawning app when its row is clicked, using the row's tag as an
 * index into the card's app list.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.view.View;
import android.widget.CheckBox;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.optimization.ViewIds;

class RespawningAppClickListener implements View.OnClickListener {
	final RespawningAppsCard owner;
	RespawningAppClickListener(RespawningAppsCard owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if(owner.apps == null) {
			LogHelper.log(
					"OPTIMIZATION",
					5,
					"RespawningAppsCard: item onClick: app list is null");
			return;
		}
		// The tag must be an Integer index. A tag at or past the list size is ignored: with 5
		// apps, tag 5 changes nothing.
		int tag = (Integer) v.getTag();
		if(tag < owner.apps.size()) {
			AppInfo app = owner.apps.get(tag);
			app.selected = !app.selected;

			// The checkbox inside the clicked row is set to the new flag.
			CheckBox cb = ((CheckBox)v.findViewById(ViewIds.cbSelected));
			cb.setChecked(app.selected);

			LogHelper.log(
					"OPTIMIZATION",
					1,
					"RespawningAppsCard: clicked on " + app.packageName);
		}
	}
}

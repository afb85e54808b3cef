/*
 * Holds one app row's checkbox, icon and name views together with that row's index into the
 * movable-apps list. MoveAppsFragment stores it as the row's tag and later reads the checked state
 * and the index back from it.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.movetosdcard.MoveToSdCardIds;

class AppRowHolder {

    final MoveAppsFragment fragment;
    final CheckBox checkBox;
    final ImageView appIcon;
    final TextView appName;
    /**
     * Index into the list returned by getAppsToMove, not the row's place in the layout, so it can
     * be larger than the number of rows.
     */
    final int position;

    AppRowHolder(MoveAppsFragment fragment, View row, int position) {
        this.fragment = fragment;
        this.checkBox = (CheckBox) row.findViewById(MoveToSdCardIds.cbAppCheck);
        this.appIcon = (ImageView) row.findViewById(MoveToSdCardIds.ivAppIcon);
        this.appName = (TextView) row.findViewById(MoveToSdCardIds.tvAppName);
        this.position = position;
    }
}

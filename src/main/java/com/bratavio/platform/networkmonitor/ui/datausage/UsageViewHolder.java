/*
 * Holds the views of one usage row: the constructor hands the row view to TitledImageHolder, then
 * looks up the Wi-Fi and mobile usage TextViews by id in the row layout.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.platform.networkmonitor.ViewResourceIds;

class UsageViewHolder extends TitledImageHolder {
    public TextView appNameText;
    public ImageView iconView;
    public TextView wifiUsageText;
    public TextView dataUsageText;
    /**
     * findViewById returns null when the row layout lacks an id, so the usage fields can be null
     * for other layouts.
     */
    public UsageViewHolder(View itemView) {
        super(itemView);
        wifiUsageText = (TextView) itemView.findViewById(ViewResourceIds.tvWifiUsage);
        dataUsageText = (TextView) itemView.findViewById(ViewResourceIds.tvDataUsage);
    }
}

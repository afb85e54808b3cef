/*
 * Click listener that forwards every click, from any view, to the host BatterySaveCardFragment's
 * onActionClicked.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.view.View;

class PromoClickListener implements View.OnClickListener {
    final BatterySaveCardFragment host;

    PromoClickListener(BatterySaveCardFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onActionClicked();
    }
}

package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialogs.PositiveClickListener;

/**
 * Positive-click listener bound to a RestoreKeyFragment host.
 */
class DataListener implements PositiveClickListener {
    final RestoreKeyFragment host;

    DataListener(RestoreKeyFragment host) {
        this.host = host;
    }

    @Override
    public void onPositiveClick(android.support.v4.app.DialogFragment fragment) {
    }
}

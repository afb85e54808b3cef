/*
 * Holds a RestoreKeyFragment reference and receives dialog dismissals, but its onDismiss2 callback
 * is empty, so a dismissal changes nothing.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.DismissListener;

/**
 * Dismiss listener bound to a RestoreKeyFragment host.
 */
class DataListener implements DismissListener {
    final RestoreKeyFragment host;

    DataListener(RestoreKeyFragment host) {
        this.host = host;
    }

    @Override
    public void onDismiss2(android.support.v4.app.DialogFragment fragment) {
    }
}

/*
 * Button listener for the add-URL dialog: positive reads the entered URL from the dialog and
 * passes it to the host fragment's addUrl.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.websecurity.ui.dialogs.AddUrlDialogFragment;

class RemoveSiteCallback implements ButtonListener {

    final ExcludedWebsitesFragment host;

    RemoveSiteCallback(ExcludedWebsitesFragment f) {
        host = f;
    }

    @Override
    public boolean onPositiveClick(DialogFragment source) {
        // The cast throws ClassCastException if this listener is attached to any dialog other than
        // AddUrlDialogFragment.
        AddUrlDialogFragment fragment = (com.bratavio.platform.websecurity.ui.dialogs.AddUrlDialogFragment) source;
        String url = fragment.getUrl();
        host.addUrl(url);

        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment source) {
        // Unlike onPositiveClick, the negative button returns false.
        return false;
    }

}

/*
 * Handles a dialog's two buttons: positive asks the system to uninstall this app, negative closes
 * the dialog and its host activity.
 */
package com.bratavio.platform.license.ui.activation;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.AppInfo;

final class UninstallAction implements ButtonListener {

    // Opens the system uninstall screen for this app.
    @Override
    public boolean onPositiveClick(DialogFragment fragment) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // The "package:" URI built from the app's own package name tells ACTION_DELETE which app
        // to remove.
        intent.setData(Uri.fromParts("package", AppInfo.getPackageName(), null));
        fragment.getActivity().startActivity(intent);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment fragment) {
        fragment.dismiss();
        fragment.getActivity().finish();
        return false;
    }

}

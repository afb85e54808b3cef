/*
 * Carries a background task's result back to an AboutProductFragment. It reads and writes the
 * fragment's progressDialog field directly, so it also decides when the fragment moves on.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.View;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

/**
 * Dismisses the fragment's pending dialog when the task reports back
 * and moves the fragment on.
 */
class DialogResultListener implements ResultListener {
    final AboutProductFragment fragment;

    DialogResultListener(AboutProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionSelected(TaskResult r) {
        // If there is no pending dialog, or the activity is gone or finishing, the result is
        // dropped entirely and the fragment does not move on.
        if (fragment.progressDialog != null
                && fragment.getActivity() != null && !fragment.getActivity()
                .isFinishing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
            // The TaskResult itself is not examined. The branch depends only on whether the build
            // info reports the offer as already used.
            if (ApplicationManager
                    .getInstance().getBuildInfo().isOfferUsed()) {
                fragment.showExtensionUsedDialog();
                if (fragment.extendButton!= null) {
                    fragment.extendButton.setVisibility(View.GONE);
                }
            } else {
                fragment.openFragment();
            }
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult r) {
        // Don't need for the dialog
    }
}

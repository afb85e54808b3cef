package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.ii11jjljjiill1lli1ilj;
import android.support.v4.app.l11jliijijii1ljijii1l;

import com.bratavio.platform.dialog.DismissListener;

/**
 * The positive click always finishes the captured activity, regardless of the fragment argument.
 */
final class ExitCallback implements DismissListener {

    final l11jliijijii1ljijii1l activity;

    ExitCallback(l11jliijijii1ljijii1l activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ii11jjljjiill1lli1ilj fragment) {
        activity.finish();
    }

}

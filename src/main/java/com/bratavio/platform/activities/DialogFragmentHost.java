/*
 * Lets code show a dialog fragment under a tag through whichever activity hosts it, as
 * BaseFragmentActivity does.
 */
package com.bratavio.platform.activities;

import android.support.v4.app.DialogFragment;

public interface DialogFragmentHost {
    void showDialogFragment(DialogFragment fragment, String name);
}

/*
 * Static helpers that run fragment work on an activity's support fragment manager. One replaces
 * the fragment held in a container view, and the other shows a dialog fragment under a tag.
 */
package com.bratavio.platform.activities;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;

public class FragmentHelper {
    public static void commitFragment(FragmentActivity activity, Fragment fragment, String tag, int contentViewId, boolean addToBackstack, String backStackName) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(contentViewId, fragment, tag);
        if (addToBackstack) {
            transaction.addToBackStack(backStackName);
        }
        // commit() schedules the transaction instead of running it at once. It throws if the
        // activity has already saved its instance state.
        transaction.commit();
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
    }
}

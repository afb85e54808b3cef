/*
 * Base activity that places fragments into the ViewIds.content container and shows dialog
 * fragments. Each lifecycle super call is wrapped in a try/catch that logs the exception and does
 * not rethrow it. onStart and onStop adjust a running-activity counter held in SettingsFacade.
 * When onStop finds the count at zero or below, it clears the entered-password flag and sets a
 * permission-check flag. The next onStart consumes that flag by clearing it and calling
 * PermissionUtil.checkPermissionStatus2.
 */
package com.bratavio.platform.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.ui.ViewIds;

public class BaseFragmentActivity extends FragmentActivity implements DialogFragmentHost {
    /**
     * Replaces whatever fragment is in the content container. backStackName is used only when
     * addToBackStack is true, and then Back restores the previous fragment.
     */
    public void showFragment(Fragment newFragment, String tag, boolean addToBackStack, String backStackName) {
        FragmentHelper.commitFragment(this, newFragment, tag, ViewIds.content, addToBackStack, backStackName);
    }

    @Override
    public void showDialogFragment(DialogFragment fragment, String name) {
        FragmentHelper.showDialogFragment(this, fragment, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from the framework's onCreate is logged at level 5 and swallowed, so
        // subclass code after super.onCreate still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogHelper.logException("UI", 5, "BaseFragmentActivity: Error in onCreate()", e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception ex) {
            LogHelper.logException("UI", 5, "BaseFragmentActivity: Error in onStart()", ex);
        }
        // Runs even if super.onStart threw. It is the counterpart of changeCounter(true) in
        // onStop, and both work on the same counter shared by every activity built on this class.
        SettingsFacade.changeCounter(false);
        LogHelper.log("UI", 1, "BaseFragmentActivity: onStart NumberOfRunningActivities: " + SettingsFacade.getCounter());
        // Reads the flag that onStop sets when the count reaches zero. The flag is cleared before
        // the status check, so the check runs once per return and not on every later onStart.
        if (PermissionUtil.isPermissionChecked()) {
            PermissionUtil.setPermissionChecked(false);
            PermissionUtil.checkPermissionStatus2();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            LogHelper.logException("UI", 5, "BaseFragmentActivity: Error in onResume()", ex);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception ex) {
            LogHelper.logException("UI", 5, "BaseFragmentActivity: Error in onPause()", ex);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception ex) {
            LogHelper.logException("UI", 5, "BaseFragmentActivity: Error in onStop()", ex);
        }
        // After this change, a count of zero or below resets the entered-password flag and arms
        // the permission check for the next onStart. The log line reports the count after the
        // change.
        SettingsFacade.changeCounter(true);
        if (SettingsFacade.getCounter() <= 0) {
            SettingsFacade.setPasswordEntered(false);
            PermissionUtil.setPermissionChecked(true);
        }
        LogHelper.log("UI", 1, "BaseFragmentActivity: onStop NumberOfRunningActivities: " + SettingsFacade.getCounter());
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ex) {
            LogHelper.logException("UI", 5, "BaseFragmentActivity: Error in onDestroy()", ex);
        }
    }
}

package com.bratavio.platform.permissionmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.permissionmanager.ui.activities.ScrPermissionWizard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The permission wizard asks the system for the runtime permissions it was given and,
 * once the user allows them, closes with one grant flag per permission.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionWizardTest {

    @Test
    public void continueAsksTheSystemAndAllowedPermissionsComeBackGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ArrayList<String> wanted = new ArrayList<String>();
        wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        Bundle args = new Bundle();
        args.putStringArrayList(PermissionUtil.requestedPermissionsKey, wanted);
        Intent intent = PermissionUtil.createPermissionWizardIntent(app).putExtra("EXTRA_FRAGMENT_ARGS", args);
        ScrPermissionWizard wizard = Robolectric.buildActivity(ScrPermissionWizard.class, intent).setup().get();

        wizard.findViewById(ViewResourceIds.btnContinue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // the user reads the system prompt before tapping Allow
        Thread.sleep(300);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertArrayEquals(new boolean[] {true},
                shadowOf(wizard).getResultIntent().getBooleanArrayExtra(PermissionUtil.permissionStatusKey));
    }
}

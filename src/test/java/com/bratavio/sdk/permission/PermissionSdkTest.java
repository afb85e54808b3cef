package com.bratavio.sdk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/**
 * The permission wizard and cards ask PermissionSdk which permissions, including the
 * pseudo-permissions (DATA_SAVER, draw over apps), are still missing.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionSdkTest {

    private Application context;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void missingPermissionsAreListedInTheOrderAsked() {
        shadowOf(connectivityManager).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        ShadowSettings.setCanDrawOverlays(false);

        assertEquals(Arrays.asList("DATA_SAVER", Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.CAMERA),
                PermissionSdk.getDeniedPermissions(context, "DATA_SAVER", Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.CAMERA));
    }

    @Test
    public void grantedOnceTheUserAllowsThem() {
        // the app is whitelisted from data saver, may draw over apps and holds the camera permission
        shadowOf(connectivityManager).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);

        assertTrue(PermissionSdk.getDeniedPermissions(context, "DATA_SAVER", Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.CAMERA).isEmpty());
        assertArrayEquals(new boolean[]{true, true},
                PermissionSdk.arePermissionsGranted(context, "DATA_SAVER", Manifest.permission.CAMERA));
    }
}

package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Free extension by texting contacts (GetFreeExtensionFragment, as About -> Extend opens it):
 * without the SMS/phone permissions "send" sends nothing and opens the permission wizard
 * (request 12) with the denied permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeExtensionTest {

    @Test
    public void sendWithoutSmsPermissionOpensThePermissionWizard() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", GetFreeExtensionFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(ViewIds.btnSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult wizard = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(wizard);
        assertEquals(12, wizard.requestCode & 0xffff);
        assertNotNull(wizard.intent.getBundleExtra("EXTRA_FRAGMENT_ARGS")
                .getStringArrayList(PermissionUtil.requestedPermissionsKey));
    }
}

package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * About the product, opened as Settings opens it (AboutProductFragment in BaseActionBarActivity):
 * on this free (fdn) build without an active licence the licence status line shows the free-copy
 * label.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutProductTest {

    @Test
    public void unregisteredFreeCopyShowsItsLicenceStatus() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AboutProductFragment.class.getName());

        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = (TextView) screen.findViewById(ViewIds.tvLicenseStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(StringResources.lbl_license_status_fdn_copy), status.getText().toString());
        assertTrue(!ApplicationManager.getInstance().getBuildInfo().isActive());
    }
}

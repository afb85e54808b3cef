package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * About the product, opened as Settings opens it (AboutProductFragment in BaseActionBarActivity):
 * it reads "Registered to" the registered user's name; on this free (fdn) build, registered
 * without premium, the licence status line shows the free-copy label (the status block is filled
 * only for a licence activated on the server); with premium bought, the label goes and the
 * validity line tells until when premium lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutProductTest {

    private static BaseActionBarActivity open(Application app, boolean premium) {
        ApplicationManager.getInstance().setContext(app);
        // the test's own call into the licence store: the records of an accepted activation
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Test User";
        info.strEmailID = "user@example.test";
        info.strCountryCode = "91";
        info.strMobileNumber = "9876543210";
        info.strProductKey = "SEED-ABOUT-TEST";
        if (premium) {
            SimpleDateFormat date = new SimpleDateFormat("ddMMyy");
            info.strPremiumPurchaseDate = date.format(new Date());
            info.strPremiumExpiryDate = date.format(new Date(System.currentTimeMillis() + 365L * 86400000L));
        }
        assertTrue(LicenceSeed.writeActivated(
                StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app), "register"), info,
                "IN0000000001", "311299"));
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AboutProductFragment.class.getName());

        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void registeredFreeCopyShowsItsLicenceStatus() {
        Application app = RuntimeEnvironment.getApplication();
        BaseActionBarActivity screen = open(app, false);

        TextView status = (TextView) screen.findViewById(ViewIds.tvLicenseStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(StringResources.lbl_license_status_fdn_copy), status.getText().toString());
        assertEquals("Registered to Test User", ((TextView) screen.findViewById(ViewIds.tvUserName)).getText().toString());
        assertTrue(ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer());
    }

    @Test
    public void premiumCopyShowsHowLongPremiumLasts() {
        Application app = RuntimeEnvironment.getApplication();
        BaseActionBarActivity screen = open(app, true);

        assertEquals(View.GONE, screen.findViewById(ViewIds.tvLicenseStatus).getVisibility());
        assertTrue(((TextView) screen.findViewById(ViewIds.tvValidTill)).getText().toString().startsWith("Premium valid till"));
    }
}

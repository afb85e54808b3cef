package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.ui.activities.ScrInsuranceHome;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The key screens of renewal, restore, premium key and device insurance refuse a made-up key before
 * anything reaches the licence server; a typed key reaches that check whole (20 characters in
 * groups of five).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceKeyScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // the test's own call into the licence store: an activation that expired yesterday
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Test User";
        info.strProductKey = "SEED-KEYS-TEST";
        assertTrue(LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app),
                "register"), info, "IN0000000001", new java.text.SimpleDateFormat("ddMMyy").format(
                        new java.util.Date(System.currentTimeMillis() - 86400000L))));
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
    }

    private String refusal(Activity screen, int keyField, int nextButton, int errorView) {
        ((EditText) screen.findViewById(keyField)).setText("ABCD-EFGH-IJKL-MNOP");
        screen.findViewById(nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(errorView)).getText().toString();
    }

    private BaseActionBarActivity open(Class<?> fragment) {
        Intent intent = new Intent(app, BaseActionBarActivity.class).putExtra("EXTRA_FRAGMENT_NAME", fragment.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void renewalKeyOfAMadeUpLicenceIsRefused() {
        assertEquals(app.getString(StringResources.phone_msg_lic_renewal_not_applicable),
                refusal(open(RenewalPaymentScreen.class), ViewIds.edt_renewal_key, ViewIds.btn_next, ViewIds.tv_rk_error));
    }

    @Test
    public void restoreWithAMadeUpKeyIsRefused() {
        assertEquals(app.getString(StringResources.phone_msg_lic_invalid_product_key),
                refusal(open(RestoreStartScreen.class), ViewIds.edt_renewal_key, ViewIds.btn_next, ViewIds.tv_rk_error));
    }

    @Test
    public void premiumKeyIsCheckedWholeAndRefused() {
        BaseActionBarActivity screen = open(ProductKeyScreen.class);
        EditText key = (EditText) screen.findViewById(ViewIds.edt_premium_key);
        key.setText("ABCDE12345FGHIJ67890");
        assertEquals("ABCDE-12345-FGHIJ-67890", key.getText().toString());
        screen.findViewById(ViewIds.btn_go_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringResources.phone_msg_lic_invalid_product_key),
                ((TextView) screen.findViewById(ViewIds.tv_pk_error)).getText().toString());
    }

    @Test
    public void insuranceWithAMadeUpKeyIsRefused() {
        ScrInsuranceHome screen = Robolectric.buildActivity(ScrInsuranceHome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) screen.findViewById(ViewIds.cb_ins_eula)).setChecked(true);
        assertEquals(app.getString(StringResources.phone_msg_lic_invalid_product_key),
                refusal(screen, ViewIds.edt_product_key, ViewIds.btn_next, ViewIds.tv_pk_error));
    }
}

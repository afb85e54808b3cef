package com.bratavio.platform.license.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.ui.registration.ActivationFragment;
import com.bratavio.platform.license.ui.registration.ActivationPreCheckActivity;
import com.bratavio.platform.license.ui.registration.DeviceInvoiceFragment;
import com.bratavio.platform.license.ui.registration.FreeTrialFragment;
import com.bratavio.platform.license.ui.registration.InsuranceActivationFragment;
import com.bratavio.platform.license.ui.registration.InsuranceKeyFragment;
import com.bratavio.platform.license.ui.registration.InvoiceCaptureFragment;
import com.bratavio.platform.license.ui.registration.OtherInfoFragment;
import com.bratavio.platform.license.ui.registration.ProductKeyScreen;
import com.bratavio.platform.license.ui.registration.PurchasePremiumFragment;
import com.bratavio.platform.license.ui.registration.RenewPreCheckFragment;
import com.bratavio.platform.license.ui.registration.RenewalKeyActivationFragment;
import com.bratavio.platform.license.ui.registration.RenewalPaymentScreen;
import com.bratavio.platform.license.ui.registration.RestoreCheckFragment;
import com.bratavio.platform.license.ui.registration.RestoreKeyFragment;
import com.bratavio.platform.license.ui.registration.RestoreStartScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The licence flows the screens walk through (ScreenManager over FlowScreenProvider) on this
 * free (fdn) build: free activation, renewal, restore, insurance and premium by product key.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenManagerFlowsTest {

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private static void assertFlow(ScreenManager screens, Class<?>... expected) {
        for (Class<?> screen : expected) {
            assertEquals(screen.getName(), screens.nextScreen());
        }
        assertNull(screens.nextScreen());
    }

    @Test
    public void freeActivationChecksFirstThenTrialThenActivation() {
        ScreenManager screens = ScreenManager.reset();
        screens.reloadScreens(true);

        assertFlow(screens, ActivationPreCheckActivity.class, FreeTrialFragment.class, ActivationFragment.class);
    }

    @Test
    public void renewalOnAnUnpaidBuildSkipsTheRegistrationScreen() {
        ScreenManager screens = ScreenManager.reset();
        screens.reloadRenewScreens();

        assertFlow(screens, RenewPreCheckFragment.class, RenewalPaymentScreen.class,
                RenewalKeyActivationFragment.class);
    }

    @Test
    public void restoreAndPremiumKeyFlows() {
        ScreenManager screens = ScreenManager.reset();
        screens.reloadRestoreScreens();
        assertFlow(screens, RestoreStartScreen.class, RestoreCheckFragment.class, RestoreKeyFragment.class);

        screens.loadPremiumPurchaseScreens();
        assertFlow(screens, ProductKeyScreen.class, PurchasePremiumFragment.class);
    }

    @Test
    public void insuranceWithoutAnActiveLicenceAsksForTheInvoice() {
        LicenseInfo2.getInstance().active = false;
        ScreenManager screens = ScreenManager.reset();
        screens.loadInsuranceScreens();
        assertFlow(screens, InsuranceKeyFragment.class, DeviceInvoiceFragment.class, OtherInfoFragment.class,
                InvoiceCaptureFragment.class, InsuranceActivationFragment.class);

        LicenseInfo2.getInstance().active = true;
        screens.loadInsuranceScreens();
        assertFlow(screens, InsuranceKeyFragment.class, InsuranceActivationFragment.class);
    }
}

package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.ui.activities.ScrPremiumSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Go premium (PurchaseOptionsFragment, as the premium dialog opens it): this build offers only the
 * product-key way, which opens the premium screen on the key entry step.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumOptionsTest {

    @Test
    public void productKeyOptionOpensKeyEntry() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", PurchaseOptionsFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, screen.findViewById(ViewIds.llGoogle).getVisibility());
        screen.findViewById(ViewIds.llProductKey).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScrPremiumSettings.class.getName(), next.getComponent().getClassName());
        assertEquals(ProductKeyScreen.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_NAME"));
    }
}

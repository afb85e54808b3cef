package com.bratavio.sdk.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;

import com.bratavio.sdk.premium.billing.exception.BillingException;
import com.bratavio.sdk.premium.billing.exception.BillingVerificationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Going premium through Google Play: BillingManager with the Google Play vendor never
 * grants anything. Without a Play Store the vendor cannot start; with a billing service that
 * answers unpaid, billing is unavailable, nothing is owned or priced, and a purchase is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    @Test
    public void withoutPlayStoreTheVendorCannotStart() throws Exception {
        BillingManager manager = new BillingManager(RuntimeEnvironment.getApplication(), VendorType.GOOGLE_PLAY.getCode());
        try {
            manager.init();
            fail("billing started without a Play Store");
        } catch (BillingException expected) {
            // the check tasks turn this into "no Play Store billing"
        }
    }

    @Test
    public void unpaidPlayStoreGrantsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName playBilling = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playBilling);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playBilling, new IntentFilter(BIND_ACTION));
        Intent bind = new Intent(BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, playBilling, new Binder());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BillingManager manager = new BillingManager(activity, VendorType.GOOGLE_PLAY.getCode());
        // The billing service binds on the main looper while init waits for it, as the app's
        // check tasks do off the main thread.
        final Exception[] initError = new Exception[1];
        Thread init = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.init();
                } catch (Exception e) {
                    initError[0] = e;
                }
            }
        });
        init.start();
        while (init.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            init.join(10);
        }
        if (initError[0] != null) {
            throw initError[0];
        }

        assertFalse(manager.isAvailable());
        assertTrue(manager.getPurchases().isEmpty());

        ProductDetails product = new ProductDetails();
        product.setProductId("premium_1y");
        product.setValidityDays(365);
        List<ProductDetails> products = new ArrayList<ProductDetails>(Collections.singletonList(product));
        assertEquals(0, manager.getSchemeDetails(products).size());

        SchemeDetails scheme = new SchemeDetails();
        scheme.setPrice("premium_1y");
        try {
            manager.purchase(scheme, null);
            fail("an unpaid billing service sold an item");
        } catch (BillingVerificationException expected) {
            // buy intent refused: billing unavailable
        }
        assertFalse(manager.isPurchased("token-of-nothing"));
    }
}

package com.bratavio.platform.license.backend;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bratavio.info.PurchaseInfo;
import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.receivers.PurchaseAlaramReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Purchase housekeeping (PurchaseAlaramReceiver -> PurchaseVerifierTask): a stored purchase that
 * Google Play (the stand-in, unpaid) does not report is cancelled on the licence server; the
 * server refuses, so the purchase stays stored for the next check.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifierTest {

    @Test
    public void unreportedPurchaseStaysWhileItsCancellationIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        PurchaseInfo bought = new PurchaseInfo("token-1", "premium_1y", "order-1", System.currentTimeMillis());
        LicenseManager2.getInstance().addLicense(bought);

        new PurchaseAlaramReceiver().onReceive(app, new Intent(app, PurchaseAlaramReceiver.class));
        for (long end = System.currentTimeMillis() + 20000; PurchaseManager.getInstance().verifyTask != null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(PurchaseManager.getInstance().verifyTask);
        assertTrue(LicenseManager2.getInstance().getLicenses().contains(bought));
    }
}

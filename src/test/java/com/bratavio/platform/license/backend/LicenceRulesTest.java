package com.bratavio.platform.license.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.bratavio.java.StateUpdater;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ErrorCode;
import com.bratavio.platform.utils.ErrorCodeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rules the licence rests on, on a fresh install (no local register): the copy is neither
 * activated nor within a licence period, made-up product keys are refused, and the server-side
 * steps that would grant something (free-trial check, key check, SMS answer, free extension,
 * pending renewal or purchase) all fail without a licence server that accepts them.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest {

    private LicenseStatusChecker checker;

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        checker = new LicenseStatusChecker();
        ApplicationManager.getInstance().setBuildInfo(checker);
    }

    @Test
    public void freshInstallIsNotActivatedAndCountsAsExpired() {
        assertFalse(checker.isActivatedOnServer());
        assertTrue(checker.isExpired());
        assertFalse(checker.canActivate());
        assertFalse(LicenseManager.getInstance().isLicenseActive());
    }

    @Test
    public void emptyAndMadeUpProductKeysAreRefused() {
        try {
            LicenseValidator.checkProductKey("  ", 1);
            fail("empty key accepted");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.PRODUCT_KEY, e.getErrorInfo());
        }
        try {
            LicenseValidator.checkProductKey("ABCD-EFGH-IJKL-MNOP-QRST", 1);
            fail("made-up key accepted");
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.PRODUCT_KEY, e.getErrorInfo());
        }
        assertEquals(0, LicenseManager.getInstance().getKeyType("ABCD-EFGH-IJKL-MNOP-QRST"));
    }

    @Test
    public void serverStepsGrantNothingWithoutAnAcceptingServer() {
        LicenseManager manager = LicenseManager.getInstance();

        assertNull(manager.fetchLicense(manager.getRegisterInfo(113)));
        assertNull(manager.activateLicense(manager.getRegisterInfo(1)));
        assertFalse(manager.processSmsResponse(1, "not a server answer"));
        assertFalse(manager.extendLicense(1, 1));
        assertFalse(manager.isRenewPending());
        assertFalse(manager.isPremiumPurchasePending());
        // renewal key, restore, premium with a key, insurance activation
        for (int registrationType : new int[] {2, 120, 128, 127}) {
            assertFalse(manager.register(manager.createRegisterInfo(registrationType)));
            assertTrue(manager.getStatusCode() != 1);
        }

        manager.refreshState();
        assertFalse(StateUpdater.isFlagSet(1L));
        assertTrue(StateUpdater.isFlagSet(128L));
    }
}

package com.bratavio.platform.license.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.bratavio.java.StateUpdater;
import com.bratavio.platform.ApplicationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Play Store activation (LicenseActivationTask2 through LicensingHelper): the refusing Play
 * licensing stand-in makes the copy pirated (state bit 256) and nothing is registered; a
 * "licensed" answer that is not signed with the app's key counts as not licensed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLicenceCheckTest {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** A licensing service that answers "licensed" with licence data but a forged signature. */
    private static final class ForgedLicensedService extends ILicensingService.Stub {
        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
                throws RemoteException {
            listener.verifyLicense(0, "0|" + nonce + "|" + packageName + "|plan|token|0", "Zm9yZ2Vk");
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        StateUpdater.clearFlags(256L);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
        // The piracy verdict is kept in the app's licence store: clear it for the next tests.
        LicenseManager.getInstance().updateState(false, 0);
    }

    private void bindPlayService(android.os.IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "LicensingService"), binder);
    }

    /** The client must run off the main thread while the main looper delivers the binding. */
    private <T> T runOffMainThread(Callable<T> work) throws Exception {
        Future<T> future = worker.submit(work);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get();
    }

    private LicenseResponse checkWithHelper() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        return runOffMainThread(() -> {
            LicensingHelper helper = new LicensingHelper(app);
            try {
                return helper.checkLicense(app.getPackageName(), ActivationCrypto.getPublicKeyForPackage());
            } finally {
                helper.close();
            }
        });
    }

    @Test
    public void refusingPlayServiceMarksTheCopyPirated() throws Exception {
        bindPlayService(new Binder());
        final LicenseActivationTask2 task = new LicenseActivationTask2(null);

        boolean activated = runOffMainThread(() -> task.checkLicense());

        assertFalse(activated);
        assertTrue(StateUpdater.isFlagSet(256L));
        assertEquals(null, task.getRegistrationInfo());
    }

    @Test
    public void licensedAnswerWithForgedSignatureCountsAsNotLicensed() throws Exception {
        bindPlayService(new ForgedLicensedService());

        assertEquals(ILicensingService.NOT_LICENSED, checkWithHelper().getStatus());
    }
}

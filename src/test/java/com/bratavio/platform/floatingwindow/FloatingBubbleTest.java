package com.bratavio.platform.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Switching the floating window on (module 40) puts the bubble over other apps, showing
 * the share of RAM that is free. The module runs from the start; until the user grants drawing
 * over other apps no bubble shows, and switching it on after the grant (as the settings screen's
 * permission wizard does) shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleTest {

    @Test
    public void switchingTheFloatingWindowOnShowsTheRamBubble() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 600L << 20;
        memory.totalMem = 3072L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowSettings.setCanDrawOverlays(false);
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Owner";
        info.strProductKey = "SEED-TEST";
        SimpleDateFormat shortDate = new SimpleDateFormat("ddMMyy");
        String expiry = shortDate.format(new Date(System.currentTimeMillis() + 86400000L * 365));
        info.strPremiumPurchaseDate = shortDate.format(new Date());
        info.strPremiumExpiryDate = expiry;
        LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app), "register"),
                info, "IN0000000001", expiry);
        LicenseManager.getInstance().setAgreementAccepted(true);
        AppBootstrap.initializeComponents();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        assertTrue(GeneralSettings.isFloatingWindowEnabled());
        assertEquals(0, windows.size());

        ShadowSettings.setCanDrawOverlays(true);
        GeneralSettings.setFloatingWindowEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();

        windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        assertEquals(1, windows.size());
        assertEquals("19%", ((TextView) windows.get(0)).getText().toString());
    }
}

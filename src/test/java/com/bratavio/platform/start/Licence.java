package com.bratavio.platform.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Start-script steps: the script's own call into the app's licence store, so that tries begin
 * behind the licence gate. call:Licence.activate[:premium]
 */
public final class Licence {
    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;

    private Licence() {
    }

    /**
     * Agreement accepted and the records of an accepted activation, valid for a year (with
     * "premium": premium bought today for a year); the app's components start
     * again from that store, and the launcher that is returned routes on from it.
     */
    public static Object activate(Activity current, String arg) throws Exception {
        Context context = current.getApplicationContext();
        String register = StorageFile.combineDirPath(StorageUtils.getInternalRootPath(context), "register");
        SimpleDateFormat shortDate = new SimpleDateFormat("ddMMyy");
        long now = System.currentTimeMillis();
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Start Script";
        info.strEmailID = "user@example.test";
        info.strCountryCode = "91";
        info.strMobileNumber = "9876543210";
        info.strProductKey = "SEED-START-SCRIPT";
        // the backup info an accepted activation's reply carries: one flag per data type, and the space
        info.sBackupType = "111111";
        info.sBackupSpace = "1024";
        if ("premium".equals(arg)) {
            info.strPremiumPurchaseDate = shortDate.format(new Date(now));
            info.strPremiumExpiryDate = shortDate.format(new Date(now + YEAR));
        }
        boolean written = LicenceSeed.writeActivated(register, info, "IN0000000001",
                shortDate.format(new Date(now + YEAR)));
        LicenseManager.getInstance().setAgreementAccepted(true);
        System.out.println("licence store seeded: " + written);
        System.out.println(Links.install(current, ""));
        // The old process's service manager ends with it: it leaves the licence events, and what it
        // still has queued on the background thread runs out before the new one starts.
        ApplicationManager app = ApplicationManager.getInstance();
        if (app.getServiceManager() instanceof Handler2) {
            app.removeNotifier(6, (Handler2) app.getServiceManager(), 1000);
        }
        CountDownLatch drained = new CountDownLatch(1);
        BackgroundHandler.newLooper().post(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
        // The app's components come up from the store as when its process starts again (Main.onCreate).
        AppBootstrap.initializeComponents();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
    }
}

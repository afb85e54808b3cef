package com.bratavio.sdk.webblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.websec.WebSecDataWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browsing and phishing protection and the allowed-site list, through BlockWebsiteManager,
 * UrlManager and the websec engine reading its data files.
 */
@RunWith(RobolectricTestRunner.class)
public class WebProtectionTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WebSecDataWriter.write(new File(StorageUtils.getInternalFilePath(context, "engine")));
        assertTrue(BlockWebsiteManager.init(context, false, false, true, new ArrayList<>(Arrays.asList(
                "http://localhost/blockpage", "http://localhost/urlcat", "http://localhost/urlcat-alt"))));
        BlockWebsiteManager.initWebSec(context);
        BlockWebsiteManager.startInitThread(context);
        long end = System.currentTimeMillis() + 20000;
        while (!WebSecurityEngineHelper.getEngine().IsInitializationComplete() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("engine initialised", WebSecurityEngineHelper.getEngine().IsInitializationComplete());
    }

    private Intent visit(String url) {
        UrlManager.processUrlEvent(new BrowserTab(url, 11, BrowserConstants.chromeComponent));
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void maliciousAndPhishingSitesAreBlockedOthersPass() {
        Intent block = visit("http://malware.test.example/");
        assertNotNull(block);
        assertTrue(block.getDataString().startsWith(BlockPageUrls.forwardBlockUrl));

        Intent fraud = visit("https://bank-login.test.example/secure/login");
        assertNotNull(fraud);
        assertTrue(fraud.getDataString().startsWith(BlockPageUrls.forwardFraudUrl));

        assertNull(visit("http://www.example.org/news"));
    }

    /**
     * A URL event from the browser is blocked; "allow once" on the block page (its custom-scheme
     * link) opens the site in that browser.
     */
    @Test
    public void allowOnceOnTheBlockPageOpensTheSite() throws Exception {
        ComponentName chrome = BrowserConstants.chromeComponent;
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chrome);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chrome, filter);
        BlockWebsiteManager.startSelfProtection(true);

        BlockWebsiteManager.scanUrl("http://malware.test.example/", chrome.getPackageName());
        Intent block = null;
        long end = System.currentTimeMillis() + 10000;
        while (block == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            block = shadowOf(context).getNextStartedActivity();
        }
        assertNotNull(block);
        assertTrue(block.getDataString().startsWith(BlockPageUrls.forwardBlockUrl));

        BlockWebsiteManager.processCustomSchemeEvent(Uri.parse("qhmobsec:websec?11"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent site = shadowOf(context).getNextStartedActivity();
        assertNotNull(site);
        assertEquals("http://malware.test.example/", site.getDataString());
        assertEquals(chrome, site.getComponent());
    }

    private Boolean allowed(int categoryId) {
        for (com.bratavio.websec.WSCategory category : BlockWebsiteManager.getCategoriesList(false)) {
            if (category.m_iCategoryID == categoryId) {
                return category.m_bAllow;
            }
        }
        return null;
    }

    /** Blocking a category is kept in the parental-control settings the engine reads. */
    @Test
    public void parentalControlBlocksAndAllowsCategories() {
        assertEquals(6, BlockWebsiteManager.getCategoriesList(false).length);
        assertEquals(Boolean.TRUE, allowed(4));
        assertEquals(Boolean.FALSE, allowed(7));

        assertTrue(BlockWebsiteManager.setCategoryBlocked(true, 4));
        assertTrue(BlockWebsiteManager.setCategoryBlocked(false, 7));

        assertEquals(Boolean.FALSE, allowed(4));
        assertEquals(Boolean.TRUE, allowed(7));

        // "restore defaults" (getCategoriesList(true)) brings back the shipped settings
        BlockWebsiteManager.getCategoriesList(true);
        assertEquals(Boolean.TRUE, allowed(4));
        assertEquals(Boolean.FALSE, allowed(7));
    }

    @Test
    public void siteOnTheAllowedListIsNotScanned() {
        assertFalse(UrlManager.isAllowedUrl("http://phishing.test.example/"));
        BlockWebsiteManager.addUrl(true, "http://phishing.test.example/");
        assertTrue(UrlManager.isAllowedUrl("http://phishing.test.example/"));
        assertEquals(1, BlockWebsiteManager.getUrlList(true).length);
    }
}

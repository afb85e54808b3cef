package com.bratavio.sdk.webblock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.urlcatserver.UrlCategoryServer;
import com.bratavio.websec.WebSecDataWriter;

import org.junit.After;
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
 * Parental control by category: a URL event for a site of a blocked category opens the
 * restrict page, the category coming from the URL-category server stand-in through the
 * urlcategory engine and its cache; unblocking the category lets the site pass.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCategoryTest {

    private Application context;
    private UrlCategoryServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = UrlCategoryServer.start();
        server.categorize("casino.test.example", 7);
        server.categorize("news.test.example", 4);
        server.acceptLicence("test-licence");
        File engineDir = new File(StorageUtils.getInternalFilePath(context, "engine"));
        WebSecDataWriter.write(engineDir);
        WebSecDataWriter.writeWebCatConfig(engineDir, new String[]{server.getUrl()}, "test-licence");
        assertTrue(BlockWebsiteManager.init(context, false, true, true, new ArrayList<>(Arrays.asList(
                "http://localhost/blockpage", server.getUrl(), server.getUrl()))));
        BlockWebsiteManager.initWebSec(context);
        BlockWebsiteManager.startInitThread(context);
        long end = System.currentTimeMillis() + 30000;
        while (!(WebSecurityEngineHelper.getEngine().IsInitializationComplete()
                && WebSecurityEngineHelper.getEngine().isWeCatInit()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("category engine registered", WebSecurityEngineHelper.getEngine().isWeCatInit());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent visit(String url) {
        UrlManager.processUrlEvent(new BrowserTab(url, 11, BrowserConstants.chromeComponent));
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void siteOfABlockedCategoryIsRestrictedUntilTheCategoryIsAllowed() {
        Intent restrict = visit("http://casino.test.example/poker");
        assertNotNull(restrict);
        assertTrue(restrict.getDataString().startsWith(BlockPageUrls.forwardRestrictUrl));

        assertNull(visit("http://news.test.example/today"));

        assertTrue(BlockWebsiteManager.setCategoryBlocked(false, 7));
        assertNull(visit("http://casino.test.example/poker"));
    }
}

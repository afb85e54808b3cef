package com.bratavio.platform.news.newsdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratavio.messenger.Messenger;
import com.bratavio.messenger.MessengerStatus;
import com.bratavio.messenger.News;
import com.bratavio.messenger.NewsFileTest;
import com.bratavio.miscapi.LinkInfoTest;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.standin.server.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * A news check finds the messenger address in the link data, downloads the newer news
 * from the news server (the stand-in on this machine) and makes it the shown news, read back with
 * its text, link and date.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsUpdateTest {
    private final LocalHttpServer newsServer = new LocalHttpServer();

    @Before
    public void startServer() throws Exception {
        newsServer.start();
    }

    @After
    public void stopServer() {
        newsServer.stop();
    }

    private static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    @Test
    public void newerNewsIsDownloadedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        File newsDir = new File(NewsController.resolveNewsPath("news"));
        write(new File(newsDir, "msg32old.inf"), new byte[] {1});
        write(new File(newsDir, "msg32.htm"), new byte[] {2});
        write(new File(ServerUrls.getBaseUrl(), "links.dat"),
                LinkInfoTest.linksFile("News", newsServer.getBaseUrl() + "/news/", "1", true));
        newsServer.serve("/news/msg32.htm", "text/html", new byte[] {2});
        newsServer.serve("/news/avnews.nws", "application/octet-stream", NewsFileTest.newsFile("Fresh",
                "https://news.example/item/44", "Backups now include call logs", 2026, 12, 19, true));

        NewsManager.checkForNewsUpdate();

        assertTrue(newsServer.getRequestedPaths().toString(),
                newsServer.getRequestedPaths().contains("/news/avnews.nws"));
        MessengerStatus status = new MessengerStatus();
        News shown = new Messenger(newsDir.getPath(), ServerUrls.getBaseUrl(), status).getNews(status);
        assertNotNull(status.description, shown);
        assertEquals("Backups now include call logs", shown.getMessage());
        assertEquals("https://news.example/item/44", shown.getMessageLinks()[0]);
        assertEquals(2026, shown.getNewsDate().get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, shown.getNewsDate().get(Calendar.MONTH));
        assertEquals(19, shown.getNewsDate().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void newsIsFetchedOnAPhoneInAnotherLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        write(new File(ServerUrls.getBaseUrl(), "links.dat"),
                LinkInfoTest.linksFile("News", newsServer.getBaseUrl() + "/news/", "1", true));
        newsServer.serve("/news/msg32.htm", "text/html", new byte[] {2});
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            NewsManager.checkForNewsUpdate();
        } finally {
            Locale.setDefault(before);
        }

        // the messenger address comes from the default link data, as for English
        assertTrue(newsServer.getRequestedPaths().toString(),
                newsServer.getRequestedPaths().contains("/news/msg32.htm"));
    }
}

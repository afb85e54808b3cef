package com.bratavio.platform.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.bratavio.platform.news.ui.list.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The news notification's intent opens the news screen, which shows the news list and
 * hands it where it was opened from.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsScreenTest {

    @Test
    public void notificationIntentOpensTheNewsList() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScrNewsHome.class)
                .putExtra(ScrNewsHome.sourceExtraKey, app.getString(NewsStrings.ga_news_source_notification));

        ScrNewsHome screen = Robolectric.buildActivity(ScrNewsHome.class, intent).setup().get();

        NewsListFragment list = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsListFragment) {
                list = (NewsListFragment) fragment;
            }
        }
        assertNotNull(list);
        assertEquals(app.getString(NewsStrings.ga_news_source_notification),
                list.getArguments().getString(ScrNewsHome.EXTRA_SOURCE_TITLE));
        assertTrue(String.valueOf(screen.getTitle()).contains(app.getString(NewsStrings.title_news_list)));
    }
}

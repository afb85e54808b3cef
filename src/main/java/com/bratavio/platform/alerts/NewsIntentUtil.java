package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;

/**
 * The news feature seen from the other screens: whether it is on, and the intent of its screen.
 */
public class NewsIntentUtil {

    /** Feature id of the news (messenger) service (settings2.FeatureNames MESSENGER_SERVICE). */
    private static final int NEWS_FEATURE = 16;

    /** Source label of the news screen opened from the settings. */
    private static final String SOURCE_SETTINGS = "Settings";

    private NewsIntentUtil() {
    }

    /** True when the news feature is supported by the licence and settings. */
    public static boolean isNewsAvailable() {
        return ApplicationManager.getInstance().isFeatureSupported(NEWS_FEATURE);
    }

    /** The news screen, opened from the settings; null while news is not available. */
    public static Intent getNewsHomeIntent(Context context) {
        if (!isNewsAvailable()) {
            return null;
        }
        Intent intent = new Intent(context, ScrNewsHome.class);
        intent.putExtra(ScrNewsHome.sourceExtraKey, SOURCE_SETTINGS);
        return intent;
    }
}

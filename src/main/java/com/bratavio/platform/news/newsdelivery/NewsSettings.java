/*
 * Holds news settings as a lazily created shared instance that loads its entries through
 * NewsSettingsReader on construction, plus a static visited flag kept in the "NewsSettings"
 * preference store. NewsDbHelper reads getEntries during an app upgrade and then calls
 * deleteSettingsFile2, which removes the properties setting and drops the shared instance.
 */
package com.bratavio.platform.news.newsdelivery;

import com.bratavio.lib.file.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.BoolResources;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

public class NewsSettings {

    public static boolean isVisited() {
        // Falls back to the newsVisited boolean resource when no value is stored under the key.
        return PreferenceStore.getBoolean2(ApplicationManager.getAppContext(), "NewsSettings", visitedKey, ResourceUtils.getBoolean(BoolResources.newsVisited));

    }

    public static void setVisited(boolean p) {
        PreferenceStore.putBoolean2(ApplicationManager.getAppContext(), "NewsSettings", visitedKey, p);
    }


    private static NewsSettings instance = null;

    boolean loaded;
    /**
     * Package-visible, and the reader is handed this instance; getEntries returns the list as is,
     * so callers must handle null.
     */
    ArrayList<NewsItem> entries;
    private static String visitedKey = "newsVisited";

    /*************** Singleton ****************************************************************/

    public static NewsSettings getInstance() {

        if (instance == null)
            instance = new NewsSettings();

        return instance;
    }

    public NewsSettings() {
        // Load failures are logged and swallowed, so construction still succeeds with whatever the
        // reader set.
        read3();
    }

    /*************** Interface ****************************************************************/

    public boolean read3() {

        try {
            NewsSettingsReader reader = new NewsSettingsReader(this);
            if (reader.loadSettings())
                return true;
        } catch (Exception ex) {
            LogHelper.logException("SETTINGS", 5, "NewsSettings read()", ex);
        }
        // Reached both when loadSettings returns false and when it throws.
        return false;
    }

    public ArrayList<NewsItem> getEntries() {
        return entries;
    }

    public void deleteSettingsFile2() {
        LogHelper.log("NEWS", 3, "NewsSettings :deleteSettingsFile()");
        SettingsStore.removeSetting("NewsSettings.properties");
        // Clearing the instance makes the next getInstance build a new object that reads the
        // settings again.
        instance = null;
    }

}

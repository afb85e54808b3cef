/*
 * Fills a shared NewsSettings object from stored JSON properties. loadSettings reads the file,
 * takes the loaded flag from the visited key and rebuilds the entries from the list array. It
 * returns true only when the properties were read without any exception. Any failure sets the flag
 * to false and the entries to null.
 */
package com.bratavio.platform.news.newsdelivery;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsStore;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

@SuppressWarnings("PMD")
class NewsSettingsReader {
	final NewsSettings settings;

	public boolean loadSettings() {
		boolean loaded = false;

		try {
			final JSONObject props = SettingsStore.readSettings("NewsSettings.properties");
			if (props != null) {
				// getBoolean throws when the key is absent, so a file without it ends in the catch
				// and resets the settings.
				settings.loaded = props.getBoolean(visitedKey);
				final JSONArray array = props.optJSONArray(listKey);
				// Without a list array, the entries keep whatever they held before this call.
				if (array != null) {
					final int count = array.length();

					settings.entries = new ArrayList<NewsItem>();

					for (int i = 0; i < count; i++) {
						final JSONObject obj = array.getJSONObject(i);

						final NewsItem item = new NewsItem();
						// Each item reads its flag from the same visited key, with false and a
						// timestamp of 0 as defaults when fields are missing.
						item.highPriority = obj.optBoolean(visitedKey, false);
						item.timestamp = obj.optLong(timeStampKey, 0L);
						settings.entries.add(item);
					}
				}

				loaded = true;
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("SETTINGS", Log.WARN,
					"NewsSettings json read()", e, true);
			settings.loaded = false;
			settings.entries = null;
		}

		return loaded;
	}

	NewsSettingsReader(NewsSettings p_Settings) {
		settings = p_Settings;
		visitedKey = "newsVisited";
		listKey = "newsList";
		timeStampKey = "newsTimeStamp";
	}

	String visitedKey;
	String listKey;
	String timeStampKey;
}

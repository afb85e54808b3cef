package com.bratavio.platform.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Retrieves the resources from the application resources
 */
public class ResourceUtils {

	/**
	 * All lookups go through the context held by ApplicationManager, so results follow its
	 * configuration; an unknown id throws Resources.NotFoundException.
	 */
	public static final boolean getBoolean(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getBoolean(id);
	}

	public static final int[] getIntArray(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getIntArray(id);
	}

	public static final int getInteger(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getInteger(id);
	}

	public static final String getString(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getString(id);
	}

	public static final String getFormattedString(int id, Object... args) {
		return ApplicationManager.getInstance().getContext().getResources().getString(id, args);
	}

	/**
	 * The quantity only selects the plural form for the current locale, for example 1 gives "one"
	 * and 5 gives "other" in English; the number is not inserted into the text.
	 */
	public static final String getQuantityString(int id, int quantity) {
		return ApplicationManager.getInstance().getContext().getResources().getQuantityString(id, quantity);
	}

	/**
	 * The quantity picks the plural form and args fill its format specifiers, so a count shown in
	 * the text must also be passed in args.
	 */
	public static final String getFormattedQuantityString(int id, int quantity, Object... args) {
		return ApplicationManager.getInstance().getContext().getResources()
				.getQuantityString(id, quantity, args);
	}

	public static final int getColor(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getColor(id);
	}

	public static final Drawable getDrawable(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getDrawable(id);
	}

	public static final Drawable getDrawableCompat(int id) {
		return getDrawable(id);
	}

	public static final boolean[] getBooleanArray(int id) {
		TypedArray typeArray = ApplicationManager.getInstance().getContext().getResources()
				.obtainTypedArray(id);
		// Entries that are not booleans read as false; an empty array resource gives an empty
		// result.
		boolean[] array = new boolean[typeArray.length()];

		int count = 0;
		for (count = 0; count < typeArray.length(); count++) {
			array[count] = typeArray.getBoolean(count, false);
		}
		typeArray.recycle();

		return array;
	}

	public static final String[] getStringArray(int id) {
		return ApplicationManager.getInstance().getContext().getResources().getStringArray(id);
	}

	/**
	 * Retrieves the asset path of the received file for the device language.
	 * The file is looked up in the folder "locale-" followed by the device
	 * language code. If that asset cannot be opened, the original path is
	 * returned.
	 * 
	 * @param filePath
	 *            relative asset path of the original file
	 * 
	 * @return the localized asset path if it exists, otherwise filePath
	 */
	public static final String getFilePathForLocale(String filePath) {
		Context ctx = ApplicationManager.getInstance().getContext();

		String path = filePath;
		//
		// Retrieve the language set on the device.
		//
		String deviceLanguage = ctx.getResources().getConfiguration().locale.getLanguage();

		// Example: language "fr" and "help/eula.html" give "locale-fr/help/eula.html".
		String languagePackFileFolder = "locale-" + deviceLanguage;
		File filePathForLocale = new File(languagePackFileFolder, filePath);
		path = filePathForLocale.getPath();
		InputStream is;
		// Opening and closing the asset only probes that it exists; any failure falls back to the
		// unprefixed path.
		try
        {
           is = ctx.getAssets().open(path);
           is.close();
        }
          catch(IOException e)
        {
           return filePath;
        }

		return path;
	}

	/**
	 * Retrieves the "app_name" resource.
	 * 
	 * @return the name of the application
	 */
	public static final String getAppName() {
		Context ctx = ApplicationManager.getInstance().getContext();
		return ctx.getResources().getString(AnalyticsStrings.app_name);
	}

	/**
	 * Looks up a resource identifier by name in the application package.
	 * 
	 * @param name
	 * @param defType
	 * @return 0 if failed
	 */
	public static int getResourceId(String name, String defType) {
		// Returns 0 when no resource of that name and type exists in the application package.
		Resources resources = ApplicationManager.getInstance().getContext().getResources();
		return resources.getIdentifier(name, defType, ApplicationManager.getAppContext()
				.getPackageName());
	}
}

/*
 * Stores a saved x/y position and a screen counter as ints in one private SharedPreferences file,
 * through static getters and setters that each open the store from the given Context. Writes use
 * apply(), so they are queued and written in the background rather than before the call returns.
 */
package com.bratavio.platform.floatingwindow.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatingWindowPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("FwSP", Context.MODE_PRIVATE);
    }

    public static void setPosX(Context context, int x) {
        getPrefs(context).edit().putInt("KEY_POS_X", x).apply();
    }

    public static int getPosX(Context context) {
        // -1 marks a position that was never stored, as opposed to a real coordinate.
        return getPrefs(context).getInt("KEY_POS_X", -1);
    }

    public static void setPosY(Context context, int x) {
        getPrefs(context).edit().putInt("KEY_POS_Y", x).apply();
    }

    public static int getPosY(Context context) {
        return getPrefs(context).getInt("KEY_POS_Y", -1);
    }

    public static void setScreenCount(Context context, int count) {
        getPrefs(context).edit().putInt("KEY_SCREEN_COUNT", count).apply();
    }

    public static void incrementScreenCount(Context context) {
        // Starts from the default of 0 when nothing is stored, so the first call stores 1.
        int screenCount = getScreenCount(context) + 1;
        getPrefs(context).edit().putInt("KEY_SCREEN_COUNT", screenCount).apply();
    }

    public static int getScreenCount(Context context) {
        return getPrefs(context).getInt("KEY_SCREEN_COUNT", 0);
    }
}

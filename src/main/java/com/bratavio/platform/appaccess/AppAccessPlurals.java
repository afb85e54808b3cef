package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.plurals entry.
 */
public final class AppAccessPlurals {
    public static final int app_lock = R.plurals.app_lock;
    public static final int menu_intruder = R.plurals.menu_intruder;
}

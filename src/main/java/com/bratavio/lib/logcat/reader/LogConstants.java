/*
 * Declares a null TAG that LogcatReader uses as its default buffer id.
 */
package com.bratavio.lib.logcat.reader;

public interface LogConstants {

    public static final String TAG = null;
}

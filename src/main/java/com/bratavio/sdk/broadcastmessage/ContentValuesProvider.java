package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;

/**
 * Interface for classes which would implement Content Values.
 * The implementing classes need to return the Content Values.
 */
interface ContentValuesProvider {

    /**
     * Gets the Content Values.
     * 
     * @return ContentValues
     */
    ContentValues toContentValues();
}

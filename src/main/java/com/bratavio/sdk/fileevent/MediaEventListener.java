/*
 * Receives a media state code and the mount path it concerns.
 */
package com.bratavio.sdk.fileevent;

public interface MediaEventListener {
    void onMediaStateChanged(int i, String str);
}

/*
 * Callback receiving an event code and the affected file path.
 */
package com.bratavio.sdk.fileevent;

public interface FileEventListener {
    void onFileEvent(int i, String str);
}

/*
 * Lazily creates one shared BackgroundHandler and returns it as a MessageHandler; synchronization
 * keeps concurrent first calls from creating two.
 */
package com.bratavio.platform.utils;

public class BackgroundHandler extends MessageHandler {
    private static MessageHandler stInstance;

    public synchronized static final MessageHandler newLooper() {
        if (null == stInstance) {
            stInstance = new BackgroundHandler();
        }
        return stInstance;
    }

    private BackgroundHandler() {
        super("BackgroundHandlerInstance");
    }
}

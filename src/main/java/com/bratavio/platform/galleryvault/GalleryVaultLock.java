/*
 * Exposes one shared static object for code to synchronize on.
 */
package com.bratavio.platform.galleryvault;

public class GalleryVaultLock {

    public static final Object LOCK = new Object();
}

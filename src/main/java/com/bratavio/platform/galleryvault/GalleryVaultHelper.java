/*
 * Declares an empty final class that holds no members and cannot be subclassed.
 */
package com.bratavio.platform.galleryvault;

public final class GalleryVaultHelper {
}

/*
 * Checked exception for the vault that writes a log entry each time one is constructed.
 */
package com.bratavio.sdk.gallery;

import com.bratavio.lib.logging.LogHelper;

class NoWritePermissionException extends Exception {

    public NoWritePermissionException() {
        super();
        LogHelper.log("CAT_GALLERY_VAULT", 5, "NoWritePermissionException()");
    }

}

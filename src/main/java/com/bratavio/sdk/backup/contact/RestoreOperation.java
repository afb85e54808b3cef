/*
 * Declares a restore step with a preparation call, a data call, a finishing call and a cleanup
 * call; the preparation and cleanup calls report success as a boolean.
 */
package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

interface RestoreOperation
{

    /**
     * Called to prepare the operation.
     */
    public boolean preOperation4(Context context);
    
    /**
     * Unlike finishRestore, this may also throw BackupException; it returns a plain Object that
     * the caller must cast.
     */
    public Object restoreData(Context context, String path, int type,LoginDetail loginDetail, boolean flag)throws BackupException, ErrorCodeException;
    
    public Object finishRestore(Context context) throws ErrorCodeException;
    
    /**
     * Called to clean up after the operation.
     */
    public boolean postOperation4(Context context);
}

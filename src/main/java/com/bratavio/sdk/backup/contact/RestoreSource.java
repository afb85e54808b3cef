package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

/**
 * Source of one backup data type for restore.
 */
public interface RestoreSource {
	
	/** 
	 * is this source for restore available
	 *
	 * @param context - application context
	 *
	 * @return true if source is available, else false
	 */
	public boolean isAvailable(Context context);
	

	/** 
	 * is this source for restore ready
	 *
	 * @param context - application context
	 *
	 * @return true if source is ready, else false
	 */
	public boolean isReady(Context context);
	
	/** 
	 * download the file for this source for restore
	 *
	 * @param context - application context
	 * @param backupId 
	 * @param version 
	 * @param loginDetail 
	 * @param isRootPrivilegeRequired  
	 *
	 * @return download result
	 * @throws ErrorCodeException 
	 */
	public Object downloadFile(Context context, String backupId, int version, LoginDetail loginDetail, boolean isRootPrivilegeRequired) throws ErrorCodeException;
	
	/**
	 * simply downloads the file for this source for restore
	 *
	 * @param context - application context
	 * @param backupId - backup id
	 * @param version - version of file to be downloaded
	 * @param loginDetail - login detail of user
	 * @return download result
	 * @throws BackupException 
	 * @throws ErrorCodeException 
	 */
	public Object downloadFile(Context context, String backupId, int version, LoginDetail loginDetail) throws BackupException, ErrorCodeException;
	
}

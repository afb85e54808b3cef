package com.bratavio.sdk.backup.callback2;

import android.content.Context;

import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

/**
 * Restore lifecycle with a separate prepareData step, which describes the file to download before
 * createRestoreData builds the data. prepareData declares no ErrorCodeException, so a caller sees
 * its failures only through the return value or unchecked exceptions.
 */
public interface RestoreOperation {

	/**
	 * Pre operation stage of a restore.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @return : true, if operation is successfully otherwise false.
	 */
	boolean preOperation(Context context);

	/**
	 * Generate information related to the file to be downloaded.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @param deletedFileName
	 *            : The name of the file to be deleted.
	 * @param count
	 *            : Index of the current chunk.
	 * @param loginDetail
	 *            : Login details.
	 * @return : Information related to the file.
	 */
	Object prepareData(Context context,
			String deletedFileName, int count, LoginDetail loginDetail,
			boolean bVerifyFileName, int restoreType, boolean keepTemp);
	

	/**
	 * Creates the restore data.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @param count
	 *            : Index of the current chunk.
	 * @param bVerifyFileName
	 *            : Whether the received file name is verified.
	 * @return : Information related to the file.
	 */
	Object createRestoreData(Context context,
			int count, boolean bVerifyFileName) throws ErrorCodeException;

	/**
	 * Clean up activity after completion of restore operation.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @return : true, if operation is successfully otherwise false.
	 */
	boolean postOperation(Context context);

}

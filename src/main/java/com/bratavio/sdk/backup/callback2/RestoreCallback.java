package com.bratavio.sdk.backup.callback2;

import android.content.Context;

import com.bratavio.sdk.backup.error.ErrorCodeException;

/**
 * Lifecycle of one restore. preOperation runs first and postOperation cleans up after completion.
 * The data methods run between them, with restoreData taking one chunk index per call.
 */
public interface RestoreCallback {

	/**
	 * Pre operation stage of a restore.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @return : true, if operation is successfully otherwise false.
	 */
	boolean preOperation(Context context);

	/**
	 * Creates the restore data.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @param bVerifyFileName
	 *            : Whether the received file name is verified.
	 * @param keepTemp
	 *            : Keep a local copy of the received file.
	 * @return : Information related to the file.
	 */
	Object createRestoreData(Context context, boolean bVerifyFileName,
			boolean keepTemp) throws ErrorCodeException;

	/**
	 * Restores data chunk by chunk.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @param chunkCount
	 *            : Index of the current chunk.
	 * @param bVerifyFileName
	 *            : Whether the received file name is verified.
	 * @return : Information related to the file.
	 */
	Object restoreData(Context context, int chunkCount,
			boolean bVerifyFileName) throws ErrorCodeException;

	/**
	 * Clean up activity after completion of restore operation.
	 * 
	 * @param context
	 *            : The context in which Application is running.
	 * @return : true, if operation is successfully otherwise false.
	 */
	boolean postOperation(Context context);

}

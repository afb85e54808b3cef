package com.bratavio.sdk.intruder;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;

import java.util.ArrayList;

/**
 * Keeps at most one IntruderActivity session alive. The context is stored statically and stays
 * referenced for the life of the process.
 */
public class GalleryIntruderUtil {
	
	private static IntruderActivity currentSession = null;
	private static Context appContext;
	
	static void setContext(Context context) {
		appContext = context;
	}
	
	static Context getContext() {
		return appContext;
	}
	
	/**Method set the values of package name, camera file path and initiator of camera app which invoked this library.
	 * @param context, context of the application
	 * @param package_name, of app which invoked this library
	 * @param filepath, path of image recorded
	 * @param Initiator, of camera app package name
	 */
	public static void setData(Context context,String package_name, String filepath, String Initiator ) {
		// A null context ignores the call entirely: no log, no session change.
		if(context != null) {
			setContext(context); 
			
			LogHelper.log("INTRUDER_VIEW",1,"GalleryIntruderUtil > setData "+package_name+":"+filepath+":"+Initiator);
			
			// The previous session is released before the new one starts, so two sessions never
			// run together.
			if( null != currentSession ) {
				currentSession.release();
				currentSession= null;
			}
			
			currentSession=  new IntruderActivity();
			currentSession.setData(package_name, filepath, Initiator);
			currentSession.start();
		}
	}
	
	/**Method set the values of package name, camera file path and initiator of camera app which invoked this library,
	 * together with the gallery paths.
	 * @param context of the application
	 * @param package_name of app which invoked this library
	 * @param Camerafilepath path of image recorded
	 * @param Initiator of camera app package name
	 * @param gPaths gallery paths passed to the session
	 */
	public static void setData(Context context,String package_name, String Camerafilepath, String Initiator, GalleryPaths gPaths ) {
		// Same as the other overload, except that the gallery paths reach the session through
		// setDataWithInfo.
		if(context != null) {
			LogHelper.log("INTRUDER_VIEW",1,"GalleryIntruderUtil > setData with info" + package_name + ":" + Camerafilepath + ":" + Initiator);
			
			setContext(context);	
			
			if( null != currentSession ) {
				currentSession.release();
				currentSession= null;
			}
			
			currentSession=  new IntruderActivity();
			currentSession.setDataWithInfo(package_name, Camerafilepath, Initiator, gPaths);
			currentSession.start();
		}
	}
	
	/**
	 *@return the stored intruder records for the package, or null when context is null.
	 * @param context of the application.
	 */
	public static ArrayList<ImageInfo> getRecords(Context context, String packageName, int limit)
	{
		ArrayList<ImageInfo> arrayBitmap;
		// Otherwise limit and packageName are passed to the database unchanged.
		if(null == context)
		{
			return null;
		}
		else
		{
			IntruderDatabase intruderDatabase = IntruderDatabase.getInstance(context);
			arrayBitmap = intruderDatabase.getIntruderList(context,packageName,limit);
			return arrayBitmap;
		}
	}
	
	static int getIntruderLimit(Context context) {
		// Falls back to 10 when no limit is stored under the key.
		return SecurePrefs.getInt2(context,"IntruderGallery",
				 IntruderPrefs.intruderLimitKey, 10);
	}
	
	/**
	 * @param context of the application.
	 * @return result reported by the intruder database.
	 */
	public static boolean isRecordingEnabled(Context context) {
		IntruderDatabase intruderDatabase = IntruderDatabase.getInstance(context);
		return intruderDatabase.deleteAll(context);
	}
	
	/**
	 * Deletes the intruder record with the given id
	 * @param context
	 * @param recordId
	 * @return on success returns true, false otherwise
	 */
	public static boolean purgeBefore(Context context, long recordId) {
		IntruderDatabase intruderDatabase = IntruderDatabase.getInstance(context);
		return intruderDatabase.deleteEntry(context, recordId);
	}
}

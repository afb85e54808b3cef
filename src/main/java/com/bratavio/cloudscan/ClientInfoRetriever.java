/*
 * Fills a caller-supplied ProductInfo with fixed values and values from android.os.Build, then
 * derives productName with Logger.md5 from the object's releaseDate followed by the package name.
 * The boolean result reports whether that name was produced.
 */
package com.bratavio.cloudscan;

import com.bratavio.appstats.dao.ProductInfo;

import android.content.Context;
import android.os.Build;

/*
 * class ClientInfoRetriever : This class is used for retrieving unique client information. 
 * */



public class ClientInfoRetriever {
	
	/*
	 * Description : Retrieves the client information
	 * 
	 * Parameters  : productInfo                ProductInfo object which receives the retrieved client information
	 *               packageName                Package name of application
	 *               context                    Application context
	 * 
	 * Returns     : true        On success
	 *               false       Otherwise
	 * */

	public boolean retrieveClientInfo (ProductInfo productInfo, String packageName, Context context) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("ClientInfoRetriever" + "::" + "retrieveClientInfo" + ": " + "Enter "); } catch (java.io.IOException e) { e.printStackTrace (); } }
		boolean success = false;

		if (context == null) {
			if (DebugFlags.debugEnabled) { try { Logger.writeLog ("ClientInfoRetriever" + "::" + "retrieveClientInfo" + ": " + "Invalid parameters"); } catch (java.io.IOException e) { e.printStackTrace (); } }
			return success;
		}

		// productCode takes the OS release string and channel the Build.DEVICE value; neither
		// depends on the arguments.
		productInfo.productCode    = Build.VERSION.RELEASE;	

		productInfo.channel           = Build.DEVICE;

		// minorVersion and formatVersion are the constants 0 and 1 on every call that gets past
		// the context check.
		productInfo.minorVersion      = 0;

		productInfo.formatVersion     = 1;

		try {
			// releaseDate comes first, so "R1" and "pkg" give "R1pkg"; a null releaseDate or
			// packageName makes concat throw NullPointerException, which is caught below with
			// productName set to null.
			String packageAndReleaseDate = productInfo.releaseDate.concat (packageName);
			productInfo.productName = Logger.md5 (packageAndReleaseDate);
		}
		catch (Exception e) {
			productInfo.productName = null;
			
			if (DebugFlags.debugEnabled) { try { Logger.writeLog ("ClientInfoRetriever" + " :: getClientID : " + "generateHash() threw exception : " + e); } catch (java.io.IOException exc) { exc.printStackTrace (); } }
		}
		

		// Returning false here leaves the Build and constant fields already written, so a false
		// result does not mean productInfo is untouched.
		if (productInfo.productName == null) {			
			if (DebugFlags.debugEnabled) { try { Logger.writeLog ("ClientInfoRetriever" + "::" + "retrieveClientInfo" + ": " + "client ID is null"); } catch (java.io.IOException e) { e.printStackTrace (); } }
			return success;
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("ClientInfoRetriever" + "::" + "retrieveClientInfo" + ": " + "Exit"); } catch (java.io.IOException e) { e.printStackTrace (); } }
		success = true;
		return success;
	}
}

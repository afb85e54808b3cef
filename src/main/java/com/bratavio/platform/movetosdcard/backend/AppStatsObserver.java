/*
 * Receives the package stats callback for one app during an app-size search and feeds the result
 * back to the AppsToMoveSearcher it was built with. Each callback bumps the searcher's
 * processedCount, resolves the app's ApplicationInfo and passes a size to considerApp. When
 * processedCount reaches totalCount it calls finishSelection, so finishing depends on totalCount
 * already holding the number of stats requests.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.platform.ApplicationManager;

/*internal class to receive packageStats for application*/
class AppStatsObserver extends IPackageStatsObserver.Stub {
	
	final AppsToMoveSearcher searcher;

	AppStatsObserver(AppsToMoveSearcher searcher) {
		super();
		this.searcher = searcher;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
			 {
		// Counted before the null check, so a callback with no stats still moves the search toward
		// completion.
		searcher.processedCount++;
		if (pStats != null) {
			ApplicationInfo appInfo = null;
			try {
				appInfo = ApplicationManager
						.getInstance()
						.getContext()
						.getPackageManager()
						.getApplicationInfo(pStats.packageName,
								0);
			} catch (PackageManager.NameNotFoundException e) {
				// An app that can't be resolved is logged and skipped, but the count has already
				// advanced.
				LogHelper.logException("CAT_MOVE_DATA", 5, "Error : ", e);
			}
			
			if(appInfo!=null)
			{
				long totalSize = 0l;
			    // A successful callback uses codeSize alone; a failed one falls back to the size
			    // of the file at sourceDir.
			    if(succeeded){
				totalSize = pStats.codeSize;
	             LogHelper.log(
	                    "CAT_MOVE_DATA",
	                    1,
	                    "Succeeded case :Package Name ="
					               + pStats.packageName + "Code Size Raw =" + pStats.codeSize);
			    }
			    else{
			    //Fall back to the size of the source file
			         totalSize = (new StorageFile(appInfo.sourceDir))
			    			.getSize();
	             LogHelper.log(
	                   "CAT_MOVE_DATA",
	                   1,
	                   "Not succeeded case :Package Name ="
							 + pStats.packageName + "Code Size Raw =" + totalSize);
			    }
					searcher.considerApp(appInfo, totalSize);
			}
			
		}

		if (searcher.processedCount >= searcher.totalCount) {
			LogHelper.log("CAT_MOVE_DATA", 1,
					"onstask complete calling..");
			searcher.finishSelection();
		}
	}

	
}

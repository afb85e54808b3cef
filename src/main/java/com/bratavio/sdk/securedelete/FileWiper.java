package com.bratavio.sdk.securedelete;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Wipes writable storage roots in passes of at most 10 queued files, repeating until a pass queues
 * nothing or a path fails.
 */
class FileWiper implements Wiper {

	private WipeCallback controller;

	private WipeResult result;

	private SecureDeleteQueue session;

	private int queuedCount;

	private Timer monitorTimer = null;

	FileWiper(WipeCallback controller) {
		this.controller = controller;
	}

	@Override
	public WipeResult wipe(Context context, int method) {
		long startTime = System.currentTimeMillis();

		result = new WipeResult(2, 0);
		controller.onProgress(8, result);

		try {
			session = SecureDeleteQueue.getInstance();
			boolean status = true;
			
			// Capacity is summed only on the first pass, so progress is measured against the space
			// occupied at the start.
			boolean initialTotal = true;
			double totalSpace = 0;
			double totalSpaceOccupied = 0;
			double currentFreeSpace;
			double currentSpaceOccupied;
			
			startMonitor();

			do {
				session.init(context);
				session.reset(method);
				queuedCount = 0;

				List<String> paths = collectTargets(context);
				LogHelper.log("Secure Delete", 1,
						"paths :  " + paths);

				
				currentFreeSpace = 0;
		    	
		    	for(String mediaPath : paths) {
		    		StorageFile mediaLocation = new StorageFile(mediaPath);
		    		currentFreeSpace += mediaLocation.getFile().getFreeSpace();
		    		
		    		if(initialTotal) {
		    			totalSpace += mediaLocation.getFile().getTotalSpace();	
		    		}
		    	}
		    	
		    	// Example: total 100, first free 40 gives 60 occupied; a later free of 70 gives 30
		    	// occupied, reported as 50.
		    	currentSpaceOccupied = totalSpace - currentFreeSpace;
		    	
		    	if(initialTotal) {
		    		initialTotal = false;
		    		totalSpaceOccupied = totalSpace - currentFreeSpace;
		    	}
		    	
		    	LogHelper.log("Secure Delete", 1,
						"Total space : " + totalSpace + "    Current free : " + currentFreeSpace );
		    	
		    	LogHelper.log("Secure Delete", 1,
						"totalBytesOccupied : " + totalSpaceOccupied + "    currentBytesOccupied : " + currentSpaceOccupied );
		    	
		    	this.result.progress = (float)(currentSpaceOccupied/totalSpaceOccupied)*100;
		    	
		    	controller.onProgress(8, this.result);
				
				// An empty target list is treated as a failure through the catch below.
				if(paths.size() == 0) {
					throw new RuntimeException();
				}
				
				for (String path : paths) {
					
					LogHelper.log("Secure Delete", 1,
							"MEDIA : " + path);

					if (!wipePath(path, method)) {
						result.result = 2;
						result.state = 4;
						status = false;
					}
				}

				session.finish();
				session.notifyQueueUpdated();
				LogHelper.log("Secure Delete", 1,
						"----->>>> : " + queuedCount + " : " + (result.result == 1));
			} while (queuedCount > 0 && status);
			
			
			// If state is already 3, the result is 2 whatever status is.
			if(result.state != 3) {
				result.state = 4;
				if (status) {
					result.result = 1;
				} else {
					result.result = 2;
				}
			} else {
				result.result = 2;
			}
				
			
		} catch (Exception e) {
			result.result = 2;
			result.state = 4;
			LogHelper.logException("Secure Delete", 5, "EXCEPTION  : ",	e);
		} finally {
			LogHelper.log("Secure Delete", 1,
					"calling for Clearing the attempted list");
			stopMonitor();
			SecureDeleteQueue.getInstance().clearAttempted();
			LogHelper.log("Secure Delete", 1,
					"Total Time to Delete : "
							+ (System.currentTimeMillis() - startTime));
		}

		return result;
	}

	/**
	 * Returns false only on cancellation. Children are queued before their directory, and only
	 * files count toward the batch limit.
	 */
	private boolean wipePath(String path, int method) {

		boolean addedToQueue = false;

		StorageFile file = new StorageFile(path);

		if (controller.isCancelled()) {
			LogHelper.log("Secure Delete", 1,
					"sd deletion : cancelled by user case 1");
			return addedToQueue;
		}

		// Stop collecting once the batch is full
		if (queuedCount == 10) {
			return true;
		}

		if (!file.exists()) {
			LogHelper
					.log("Secure Delete", 1,
							"sd deletion : file already exist ...............");
			return true;
		}

		LogHelper.log("Secure Delete", 1,
				"** File path : " + file.getAbsolutePath());

		if (file.isDirectory()) {
			StorageFile[] files = file.listFiles();
			
			if (file.getName().equalsIgnoreCase(".android_secure")) {
				LogHelper
						.log("Secure Delete", 1,
								"FOUND ANDROID_SECURE");
				// Result 4 marks this folder unless a file has already set 1; a later file outside
				// it turns 4 back into 1.
				if (result.result != 1)
					result.result = 4;
			}
			for (int i = 0; files != null && i < files.length; i++) {
				if (controller.isCancelled())
					return addedToQueue;
				
				String completePath = files[i].getAbsolutePath();
				LogHelper.log("Secure Delete", 1,
						"Complete Path:" + completePath);

				wipePath(completePath, method);
				// Returning here leaves this directory unqueued until a later pass.
				if (queuedCount == 10) {
					return true;
				}
			}
			session.enqueue(file);
			addedToQueue = true;
		} else {
			if (!file.getAbsolutePath().contains(".android_secure")) {
				if (result.result == 4)
					result.result = 1;
			}

			if (file.canWrite()) {
				addedToQueue = session.enqueue(file);
				LogHelper.log("Secure Delete", 1,
						"In case of file :addedToQueue:" + addedToQueue);
			}

			if (addedToQueue) {
				queuedCount++;
			}
			LogHelper.log("Secure Delete", 1,
					"For File:File count:" + queuedCount);
			// A file that is unwritable or rejected by the queue still counts as handled, so it
			// does not fail the pass.
			addedToQueue = true;
		}

		return addedToQueue;
	}

	private void startMonitor() {
		// Daemon timer: first run after 30 s, then every 30 s.
		monitorTimer = new Timer("Monitor", true);
		SecureDeleteTimerTask timerTask = new SecureDeleteTimerTask(this);
		monitorTimer.scheduleAtFixedRate(timerTask, 30 * 1000, 30 * 1000);
	}

	private void stopMonitor() {
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer.purge();
		}
	}

	private List<String> collectTargets(Context context) {
		List<String> paths = new ArrayList<String>();
		List<String> rootPaths = StorageUtils.getStoragePathList(context);
		
		for(String path:rootPaths)
		{
			File file=new File(path);
			// Only roots that exist and are readable and writable are wiped.
			if(file.exists() && file.canRead() && file.canWrite())
				paths.add(path);			
		}
		if(!DeviceInfo.isKitKat())
		{
			List<String>extPaths=StorageUtils.getExternalStoragePaths(context);
			for(String extPath:extPaths)
			{
				File file=new File(extPath);
				if(file.exists() && file.canRead() && file.canWrite())
					paths.add(extPath);
			}
		}
		
		return paths;
	}

}

package com.bratavio.sdk.antivirus;

import android.util.Log;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;

import java.util.Hashtable;

/*************************************************
 * 
 * FileLister Lists files under a directory tree. Root directory is not
 * listed. Listed StorageFile objects are placed into a TaskQueue.
 *
 ************************************************/
class FileLister implements Runnable {

	private Thread thread;

	private Hashtable seen;

	private Object lock;

	private boolean running;

	private TaskQueue queue;

	private String[] paths;

	/************************************************
	 * Creates a FileLister instance with single path
	 * 
	 * @param channel
	 *            TaskQueue where StorageFile objects will be placed by
	 *            FileLister
	 * @param paths
	 *            Path to be scanned
	 ***********************************************/
	public FileLister(TaskQueue channel, String paths) {
		// The single path is wrapped in a one-element array and passed to the array constructor.
		this(channel, new String[] { paths });
	}

	/************************************************
	 * Creates a FileLister. Convenience method which constructs a Hashtable for
	 * keeping track of processed files.
	 * 
	 * @param channel
	 *            TaskQueue where StorageFile objects will be placed by
	 *            FileLister
	 * @param paths
	 *            Array of paths to be scanned
	 ***********************************************/
	public FileLister(TaskQueue channel, String[] paths) {
		// Each lister gets its own empty table, so no path is skipped except those later passed to
		// markSeen.
		this(channel, paths, new Hashtable());
	}

	/************************************************
	 * Creates a FileLister.
	 * 
	 * @param channel
	 *            TaskQueue where StorageFile objects will be placed by
	 *            FileLister
	 * @param paths
	 *            Array of paths to be scanned
	 * @param seen
	 *            Table for checking duplicate entries
	 ***********************************************/
	public FileLister(TaskQueue channel, String[] paths, Hashtable seen) {
		this.queue = channel;
		this.paths = paths;
		this.seen = seen;
		lock = new Object();
	}

	/**
	 * Called for a listed file that is neither a directory nor placed into
	 * the queue. Does nothing by default.
	 * 
	 * @param file
	 *            the StorageFile that has been listed
	 */
	public void onFileListed(StorageFile file) {
	}

	/************************************************
	 * Add this path into seen table.
	 *
	 * @param path
	 *            value to add to the table
	 ***********************************************/
	public void markSeen(String path) {
		// Keys must match the form StorageFile.combinePath builds in listFiles, or the lookup
		// there will not skip the path.
		seen.put(path, path);
	}

	/************************************************
	 * Stops producing listed files
	 ***********************************************/
	public synchronized void stop() {

		LogHelper.log("AntivirusSDK", Log.DEBUG, "FileLister: stop()");
		// Repeat calls do nothing once running is false; thread is cleared only on the first.
		if (running) {
			synchronized (lock) {
				running = false;
			}
			thread = null;
		}

	}

	/************************************************
	 * Starts producing listed files
	 ***********************************************/
	@Override
	public void run() {

		LogHelper.log("AntivirusSDK", Log.DEBUG, "FileLister: run()");
		// Wakes one thread waiting on lock, after running is already true.
		synchronized (lock) {
			running = true;
			lock.notify();
		}
		try {
			// Shared by all roots, so a directory offered twice in this run is listed only once.
			TaskQueue pendingQueue = new UniqueQueue();

			int i;
			// Checking running on every pass lets stop() end the walk between roots.
			for (i = 0; running && i < paths.length; i++) {
				pendingQueue.offer(new StorageFile(paths[i]));
				listFiles(pendingQueue);
			}
			// A null marks the end of the listing for the consumer; it is not sent if an exception
			// escapes.
			queue.offer(null);
		} catch (Exception e) {
			LogHelper.log("AntivirusSDK", Log.WARN, "FileLister: ");
		}
		stop();
	}

	/************************************************
	 * Produces list of StorageFile objects.
	 * 
	 * @param pendingQueue
	 *            directories still to be listed
	 ***********************************************/
	private void listFiles(TaskQueue pendingQueue) {
		String absPath;
		StorageFile f;
		StorageFile[] a;
		LogHelper.log("AntivirusSDK", Log.DEBUG, "FileLister: listFiles()");
		try {
			// Each root is polled here and only its children are queued, so the root itself is
			// never offered to queue.
			while (running && !pendingQueue.isEmpty()) {
				f = (StorageFile) pendingQueue.poll();
				a = f.listFiles();
				// listFiles() may return null; such entries are skipped.
				if (a == null)
					continue;
				for (int i = 0; running && i < a.length; ++i) {
					try {
						// Lookups in seen use the rebuilt absolute path, not the name alone.
						absPath = StorageFile.combinePath(f.getAbsolutePath(), a[i].getName());
						if (seen.containsKey(absPath))
							continue;
						StorageFile c = new StorageFile(absPath);
						// Directories go back to pendingQueue, readable files to the consumer, and
						// the rest to onFileListed.
						if (c.isDirectory()) {
							pendingQueue.offer(c);
						} else if (c.canRead()) {
							queue.offer(c);
						} else {
							onFileListed(c);
						}
					} catch (Exception e) {
						// A failure on one entry is logged and the loop moves on to the next.
						LogHelper.logException("AntivirusSDK", Log.WARN, "FileLister: listFiles(): ", e);
					}
				}
			}

		} catch (Exception e) {
			LogHelper.logException("AntivirusSDK", Log.WARN, "FileLister: listFiles()", e);
		}
	}

}

package com.bratavio.sdk.fileevent;

import android.os.FileObserver;
import android.os.SystemClock;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.util.ArrayList;

/* package */abstract class RecursiveFileObserver extends FileObserver {
	/**
	 * Keeps one DirObserver per directory under the root, reusing freed slots.
	 */
	private String rootPath;
	int mask;
	boolean watching;
	Object startLock;
	Object stopLock;

	// Observers of all watched directories, indexed by slot.
	private ArrayList<DirObserver> observers;

	// Paths of the watched directories, indexed by the same slot.
	private ArrayList<String> paths;

	// Guards the observer and path lists.
	private Object lock;
	/**
	 * Head of the free-slot list, or -1 when empty. Each freed observer's slot field holds the
	 * next free slot.
	 */
	private int freeSlot;
	/**
	 * Written from the directory observers' event threads.
	 */
	volatile String pendingMove;

	public RecursiveFileObserver(String path, int mask) {
		super(path, mask);
		rootPath = path;
		this.mask = mask;
		watching = false;
		startLock = new Object();
		stopLock = new Object();
	}

	/**
	 * A null name returns path unchanged. "/sdcard" + "a" and "/sdcard/" + "a" both give
	 * "/sdcard/a".
	 */
	public static final String joinPath(String path, String name) {
		StringBuilder buffer = new StringBuilder(path);
		if (name != null) {
			if (!path.endsWith("/")) {
				buffer.append('/');
			}
			buffer.append(name);
		}
		return buffer.toString();
	}

	public String getRootPath() {
		return rootPath;
	}

	public abstract void onFileEvent(int event, String absolutePath,
			String relativePath);

	@Override
	public synchronized void startWatching() {
		// watching is set before the thread starts so that scanTree's loop runs. This call blocks
		// until startLock is notified. An interrupt ends the wait early.
		if (watching == false) {

			watching = true;

			synchronized (startLock) {
				new DeferredNotifyThread(this).start();
				try {
					startLock.wait();
				} catch (InterruptedException e) {

				}
			}
		}
	}

	@Override
	public synchronized void stopWatching() {
		if (watching) {
			watching = false;

			// Also waits on startLock until it is notified.
			synchronized (startLock) {
				new NotifyThread(this).start();
				try {
					startLock.wait();
				} catch (InterruptedException e) {

				}
			}
		}
	}

	/**
	 * Breadth-first walk from the root. It rebuilds the lists and lock, so it must run before any
	 * addWatch. Clearing watching stops it between directories and between entries.
	 */
	void scanTree() {
		observers = new ArrayList<DirObserver>();
		paths = new ArrayList<String>();
		lock = new Object();
		freeSlot = -1;

		ObjectQueue queue = new LinkedObjectQueue();
		queue.offer(new File(rootPath));

		// Traverse all the layer in the root path and start to observe the
		// directories.
		while (watching) {
			File root = (File) queue.poll();

			if (root == null) {
				break;
			}

			// listFiles() may throw an OutOfMemoryError; free memory, wait and
			// retry this directory later.
			File[] files;
			try {
				files = root.listFiles();
			} catch (OutOfMemoryError e) {
				try {
					LogHelper.log("FileEventSdk", Log.WARN, "Error calling file.listFiles() for file : " + root.getAbsolutePath());
				} catch (Exception e1) {
				}
				System.gc();
				SystemClock.sleep(400);
				// The directory goes to the back of the queue, so the others are scanned first.
				queue.offer(root);
				// The directory was queued again; skip it for now.
				continue;
			}

			// The observer can only watch on the directories.
			addWatch(root.getAbsolutePath());

			// The directory is watched even when it cannot be listed or is empty.
			if (files == null || files.length == 0) {
				continue;
			}

			// Gather the sub directories.
			for (int i = 0; watching && i < files.length; i++) {
				File file = files[i];

				// Unreadable entries are neither descended into nor reported.
				if (file.canRead()) {
					if (file.isDirectory()) {
						queue.offer(file);
					} else {
						// Existing files are reported with the custom 0x1000 event.
						if ((mask & 0x1000) != 0) {
							onFileEvent(0x1000, file
									.getAbsolutePath(), null);
						}
					}
				}
			}
		}
	}

	/**
	 * Stops freed observers too. After this, getPath returns null, so late events are dropped.
	 */
	void releaseAll() {
		for (DirObserver ob : observers) {
			ob.stopWatching();
		}
		observers = null;
		paths = null;
		System.gc();
	}

	String getPath(int slot) {
		if (paths != null && slot >= 0 && slot < paths.size()) {
			return paths.get(slot);
		}

		return null;
	}

	void addWatch(String path) {
		synchronized (lock) {
			DirObserver observer;
			// Find a free slot in the list.
			if (freeSlot < 0) {
				// No free slot is left, so the lists grow by one.
				int slot = observers.size();
				observer = new DirObserver(this, slot, path);
				observers.add(slot, observer);
				paths.add(slot, path);
			} else {
				int slot = freeSlot;
				// Pops the free list. If slots 2 then 5 were freed, freeSlot is 5 and
				// observers[5].slot is 2. This call takes 5 and leaves freeSlot at 2.
				freeSlot = observers.get(freeSlot).slot;
				observer = new DirObserver(this, slot, path);
				observers.set(slot, observer);
				paths.set(slot, path);
			}

			observer.startWatching();
		}
	}

	void removeWatch(DirObserver observer) {
		synchronized (lock) {
			int slot = observer.slot;
			// Pushes the slot onto the free list. Call at most once per observer, or the list
			// loops.
			observer.slot = freeSlot;
			freeSlot = slot;
			observer.stopWatching();
		}
	}

	// Store the moved path
	final void setPendingMove(String path) {
		synchronized (lock) {
			// An earlier source with no MOVED_TO left the tree. Only the observer whose path
			// equals it is removed.
			if (pendingMove != null) {
				int slot = paths.indexOf(pendingMove);
				removeWatch(observers.get(slot));
			}
			pendingMove = path;
		}
	}

	// Without a pending move source the directory is watched as new;
	// otherwise the observed paths under the old path are renamed.
	final void handleMove(String path) {
		synchronized (lock) {
			// A directory moved in from outside gets a watch of its own; its subdirectories are
			// not scanned.
			if (pendingMove == null) {
				addWatch(path);
			} else {
				renamePaths(pendingMove, path);
				pendingMove = null;
			}
		}
	}

	private void renamePaths(String oldPath, String newPath) {
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			// Matches by prefix. Renaming "/a/b" to "/a/c" turns "/a/b/x" into "/a/c/x".
			if (path == null || !(path.equals(oldPath) || path.startsWith(oldPath + "/"))) {
				continue;
			}
			path = newPath + path.substring(oldPath.length());
			paths.set(i, path);
		}
	}
}

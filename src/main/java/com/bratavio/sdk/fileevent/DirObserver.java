package com.bratavio.sdk.fileevent;

import android.os.FileObserver;

import java.io.File;

/* package */class DirObserver extends FileObserver {
	/**
	 * Holds one inotify watch for one directory; slot indexes the owner's observer and path lists.
	 */
	final RecursiveFileObserver owner;
	/* package */int slot;

	/* package */DirObserver(RecursiveFileObserver owner, int slot, String path) {
		// Tree-tracking events are always added so new, moved or deleted directories are followed
		// even when the client mask leaves them out; only events in owner.mask reach the client.
		super(path, owner.mask | CREATE | DELETE_SELF | MOVED_FROM
				| MOVED_TO | MOVE_SELF);
		this.owner = owner;
		this.slot = slot;
	}

	/*
	 * The event is received by observer of the directory.
	 *
	 * @see android.os.FileObserver#onEvent(int, java.lang.String)
	 */
	@Override
	public void onEvent(int event, String path) {

		// Null once the owner's lists are released or the slot is out of range; the event is then
		// dropped.
		String absolutePath = owner.getPath(slot);
		if (absolutePath == null) {
			return;
		}

		// Any exception from the bookkeeping is swallowed so the client still receives the event.
		try {
			// Construct full path first.
			String fullPath = RecursiveFileObserver.joinPath(absolutePath, path);
			File file;

			// Strips flag bits above the event types so the cases match plain event values.
			switch (event & FileObserver.ALL_EVENTS) {
			case CREATE:
				file = new File(fullPath);
				if (file.isDirectory() && file.canRead()) {
					owner.addWatch(RecursiveFileObserver.joinPath(absolutePath,
							path));
				}
				break;
			case DELETE_SELF:
				// The watched directory itself is gone; free its slot.
				owner.removeWatch(this);
				break;
			case MOVED_FROM:
				// The source of a directory's rename is remembered until the matching MOVED_TO
				// arrives. The old path is gone, so inotify's IN_ISDIR bit tells a directory.
				if ((event & 0x40000000) != 0) {
					owner.setPendingMove(fullPath);
				}
				break;
			case MOVED_TO:
				file = new File(fullPath);
				if (file.isDirectory() && file.canRead()) {
					owner.handleMove(fullPath);
				} else {
					// A move that does not end in a readable directory leaves nothing to rename.
					owner.pendingMove = null;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
		// Send event to the client
		if (owner.watching && (owner.mask & event) != 0) {
			owner.onFileEvent(event, absolutePath, path);
		}
	}
}

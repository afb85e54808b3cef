/*
 * Runs one data move for MoveDataManager as an AsyncTask and cancels it on storage codes.
 * onPreExecute clears the manager's cancelled flag and registers for code 30. doInBackground sets
 * status to 3 and calls movePhotosToSdCard with the shown date. onPostExecute reports the moved
 * size to the listener, if one is set, resets the manager's task, status and flag, unregisters and
 * remounts the SD card.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.os.AsyncTask;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

import java.util.Date;

class MoveAppsTask extends AsyncTask<Void, Integer, Long> implements Handler2 {

	Date shownDate;
	ResultListener listener;
	final MoveDataManager controller;

	public MoveAppsTask(MoveDataManager controller, Date date,
			ResultListener listener) {
		this.controller = controller;
		shownDate = date;
		this.listener = listener;
	}

	/**
	 * Sets the listener the finished move is reported to; reportFinished drops it, so the move
	 * goes on without reporting.
	 */
	public void reportResult(ResultListener listener) {
		this.listener = listener;
	}

	public void reportFinished() {
		listener = null;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		// Cleared on the main thread before doInBackground starts the move.
		controller.cancelled = false;
		ApplicationManager.getInstance().addNotifier(30,
				this, 650);

	}

	@Override
	protected Long doInBackground(Void... params) {
		controller.status = 3;
		long size = controller.movePhotosToSdCard(shownDate);
		return size;
	}

	@Override
	protected void onPostExecute(Long size) {

		if (listener != null) {
			TaskResult result = new TaskResult();
			result.setData(size);
			listener.onActionSelected(result);
		}
		// Once this is cleared, the manager no longer reaches this task's listener.
		controller.movePhotosTask = null;
		controller.status = 1;
		controller.cancelled = false;
		// Removed with the same code and 650 it was added with in onPreExecute.
		ApplicationManager.getInstance().removeNotifier(
				30, this, 650);
		MoveDataManager.remountSdCard();
	}

	@Override
	public int handle(int what, Object info) {
		switch (what) {
		// Codes 16 and 34 cancel the move through cancelMoveData; every other code returns 3
		// untouched.
		case 16:
		case 34:

			LogHelper.log("DATA_WIPE", 1,
					"SD CARD WARNING...");
			controller.cancelMoveData();

			return 2;
		}
		return 3;
	}
}

/*
 * Receives progress updates and the final result from a free-extension task and relays them to
 * GetFreeExtensionFragment's progress dialog and result handler.
 */
package com.bratavio.platform.license.ui.registration;

import android.widget.Toast;

import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;

class TaskResultCallback implements ResultListener {

	final GetFreeExtensionFragment owner;
	TaskResultCallback(GetFreeExtensionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onActionSelected(TaskResult result) {
		// The task reference and progress dialog are cleared before the null check, so a null
		// result still ends the progress display.
		owner.clearExtendTask();
		owner.dismissProgressDialog();
		if (result != null) {
			// obtain the result object from the structure
			Object resultObject = result.getResult();
			boolean success = result.isSuccess();
			owner.handleExtendResult(success, resultObject);
		}
	}

	@Override
	public void onAsyncTaskStarted(TaskResult result) {
		if (result != null) {
			// obtain the message from the structure
			String message = result.getMessage();
			int type = result.getType();
			// Type 1 replaces the progress message; type 3 closes the dialog and shows the message
			// as a long toast; other types are ignored.
			switch (type) {
			case 1:
				owner.updateProgressDialog(message);
				break;
			case 3:
				owner.dismissProgressDialog();
				UiUtils.showInfoToast(message, Toast.LENGTH_LONG);
			}
		}
	}

}

/*
 * Holds a step index and a WipeResult so that running it passes both to
 * SecureDeleteFragment.onOperationComplete, on whatever thread runs it.
 */
package com.bratavio.platform.securedelete.ui.tasks;

import com.bratavio.sdk.securedelete.WipeResult;

class ConfirmDeleteStepTask implements Runnable {

	final SecureDeleteFragment factory;
	final int stepIndex;
	final WipeResult task;

	ConfirmDeleteStepTask(SecureDeleteFragment cls, int index, WipeResult tsk) {
		factory = cls;
		stepIndex = index;
		task = tsk;
	}

	@Override
	public void run() {
		factory.onOperationComplete(stepIndex, task);
	}

}

/*
 * Callbacks receiving a TaskResult on action selection or async task start.
 */
package com.bratavio.platform.utils;

public interface ResultListener {

	public void onActionSelected(TaskResult result);

	public void onAsyncTaskStarted(TaskResult result);
}

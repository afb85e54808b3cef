package com.bratavio.java;

import com.bratavio.java.event.EventListener;

/**
 * Adds start, finish and failure callbacks to a plain EventListener.
 */
public interface TransactionListener extends EventListener {
	public void onStarted();

	public void onFinished();

	public void onFailed();
}

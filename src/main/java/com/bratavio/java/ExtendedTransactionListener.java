package com.bratavio.java;

/**
 * Adds retry and timeout callbacks to the start, finish and fail set.
 */
public interface ExtendedTransactionListener extends TransactionListener {
	public void onRetry();

	public void onTimeout();
}

package com.bratavio.sdk.securedelete;

/**
 * ContactsWiper checks isActive before each contact and isCancelled once afterwards.
 */
interface WipeCallback {

	void onProgress(int type, WipeResult progress);

	boolean isActive();
	
	boolean isCancelled();

}

package com.bratavio.sdk.securedelete;

import android.content.Context;

/**
 * Two hooks: prepare takes a Context, reset takes no arguments.
 */
interface WipeCallback2 {
	
	public void prepare(Context context);
	
	public void reset();

}

package com.bratavio.sdk.securedelete;

import android.content.Context;

/**
 * Each call runs one wipe and returns its WipeResult.
 */
interface Wiper {
	
	WipeResult wipe(Context context, int method);

}

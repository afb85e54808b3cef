package com.bratavio.sdk.intruder;

/**
 * Its key is read by GalleryIntruderUtil.getIntruderLimit from the "IntruderGallery" store.
 */
public class IntruderPrefs {
	/* preference key of the intruder limit */
	static String intruderLimitKey = "PREF_INTRUDER_LIMIT";
}

package com.bratavio.platform.antitheft.backend;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

/**
 * Takes an anti-theft photo (the intruder on the block screen, a snap command) through the
 * intruder library into ".Anti-Theft", the folder that "View intruder" opens; the library
 * broadcasts ACTION_INTRUDER_IMAGE with the image's "path" (or "error" 2 when memory is low).
 */
public class IntruderCapture {

    public static void captureIntruder() {
        GalleryIntruderUtil.setData(ApplicationManager.getAppContext(),
                "com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE", ".Anti-Theft", null);
    }
}

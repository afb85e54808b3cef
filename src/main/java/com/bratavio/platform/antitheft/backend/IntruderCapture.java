package com.bratavio.platform.antitheft.backend;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

/**
 * Takes the intruder photo on the anti-theft block screen through the intruder library, which
 * broadcasts ACTION_INTRUDER_IMAGE with the image's "path" (or "error" 2 when memory is low).
 */
public class IntruderCapture {

    public static void captureIntruder() {
        GalleryIntruderUtil.setData(ApplicationManager.getAppContext(),
                "com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE", ".Intruders", null);
    }
}

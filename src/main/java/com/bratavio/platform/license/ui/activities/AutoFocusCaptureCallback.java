/*
 * Takes the picture when autofocus reports back, whether or not focusing succeeded, and hands the
 * JPEG result to the activity's picture callback; if the capture throws, the activity closes as
 * cancelled.
 */
package com.bratavio.platform.license.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

class AutoFocusCaptureCallback implements Camera.AutoFocusCallback {
    final ScrCaptureImage activity;

    AutoFocusCaptureCallback(ScrCaptureImage activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            camera.takePicture(null, null, this.activity.pictureCallback);
        } catch (Exception e) {
            // The cancelled result carries the INVOICE_CAPTURE_FAIL extra set to true.
            Intent callIntent = new Intent();
            callIntent.putExtra("INVOICE_CAPTURE_FAIL", true);
            this.activity.setResult(Activity.RESULT_CANCELED, callIntent);
            this.activity.finish();
        }
    }
}

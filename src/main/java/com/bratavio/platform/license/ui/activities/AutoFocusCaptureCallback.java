package com.bratavio.platform.license.ui.activities;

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
            Intent callIntent = new Intent();
            callIntent.putExtra("INVOICE_CAPTURE_FAIL", true);
            this.activity.setResult(0, callIntent);
            this.activity.finish();
        }
    }
}

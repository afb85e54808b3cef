/*
 * Receives the captured image bytes, gives them to a SaveInvoiceImageTask with the preview's
 * current orientation, stops the preview and switches the activity to capture mode.
 */
package com.bratavio.platform.license.ui.activities;

import android.hardware.Camera;

class CapturePictureCallback implements Camera.PictureCallback {
    final ScrCaptureImage activity;

    CapturePictureCallback(ScrCaptureImage activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        new SaveInvoiceImageTask(this.activity, data, this.activity.cameraPreview.getOrientation()).execute(new Void[0]);
        // The camera argument may be null, so the preview is stopped only when a camera is given.
        if (camera != null) {
            camera.stopPreview();
        }
        this.activity.setCaptureMode(true);
    }
}

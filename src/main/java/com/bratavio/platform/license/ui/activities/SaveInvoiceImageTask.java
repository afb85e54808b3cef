/*
 * Turns captured image bytes into a rotated WEBP file in the app's files directory on a background
 * thread, while a wait dialog covers the capture screen. onPreExecute creates and shows the dialog
 * on the UI thread, doInBackground hands the work to saveRotatedImage, and onPostExecute hands off
 * to onPostSave, which dismisses the dialog. The dialog field is shared between the first and last
 * steps and is assigned only in onPreExecute.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.license.StringResources;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveInvoiceImageTask extends AsyncTask<Void, Void, Void> {
    final ScrCaptureImage captureActivity;
    WaitDialog progressDialog;
    byte[] imageBytes;
    int rotation;
    
    public SaveInvoiceImageTask (ScrCaptureImage captureActivity, byte[] imageBytes, int rotation) {
        this.captureActivity = captureActivity;
        this.imageBytes = imageBytes;
        this.rotation = rotation;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new WaitDialog (captureActivity);
        progressDialog.setMessageResource(StringResources.msg_processing_image);
        progressDialog.show();
    }
    
    protected Void saveRotatedImage(Void... params) {
        // Saving the rotated image as WEBP into the app's files directory.
        String saveFilePath = captureActivity.getFilesDir() + StorageFile.separator + "temp_invoice.webp"; 
        Bitmap map = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        Matrix matrix = new Matrix();
        // postRotate takes degrees; for example, 90 turns a 640x480 capture into a 480x640 bitmap.
        matrix.postRotate(rotation);
        // The matrix is applied to the whole source bitmap, and filtering is turned on for
        // smoother edges after rotation.
        map = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A quality of 50 on the 0–100 scale trades detail for a smaller file.
        map.compress(Bitmap.CompressFormat.WEBP, 50, baos);
        byte[] data =  baos.toByteArray();

        try {
            FileOutputStream outStream = new FileOutputStream(saveFilePath);
            if(data != null) {
                outStream.write(data);
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            // Write failures are only logged, and the task still returns normally, so
            // onPostExecute still runs and dismisses the dialog.
            LogHelper.logException("REGISTRATION", 1, "Error in saving picture.", e);
        } catch (IOException e) {
            LogHelper.logException("REGISTRATION", 1, "Error in saving picture.", e);
        }

        return null;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        return saveRotatedImage(params);
    }
    
    protected void onPostSave(Void param) {
        // Runs on the UI thread because it is called from onPostExecute, which is where the dialog
        // may be dismissed.
        super.onPostExecute(param);
        
        progressDialog.dismiss();
    }
    
    @Override
    protected void onPostExecute(Void param) {
        onPostSave(param);
    }
}

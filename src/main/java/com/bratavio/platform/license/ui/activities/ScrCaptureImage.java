package com.bratavio.platform.license.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.R;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.views.CameraPreview;

/**
 * Invoice photo screen of the insurance flow, opened by InvoiceCaptureFragment for a result.
 * Capture focuses and takes the picture (AutoFocusCaptureCallback, CapturePictureCallback);
 * SaveInvoiceImageTask writes it to the files directory; Done returns RESULT_OK. A camera that
 * cannot be opened or fails to take the picture returns the INVOICE_CAPTURE_FAIL extra.
 */
public class ScrCaptureImage extends Activity implements View.OnClickListener
{
	final Camera.PictureCallback pictureCallback = new CapturePictureCallback(this);
	CameraPreview cameraPreview;
	private Camera camera;
	private View captureButton;
	private View doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_capture_image);
		cameraPreview = (CameraPreview) findViewById(ViewIds.cameraPreview);
		captureButton = findViewById(ViewIds.btnCapture);
		doneButton = findViewById(ViewIds.btnDone);
		captureButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		try
		{
			camera = Camera.open();
			cameraPreview.configure(this, camera);
		} catch (Exception e)
		{
			finishWithFailure();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ViewIds.btnCapture)
		{
			captureButton.setEnabled(false);
			camera.autoFocus(new AutoFocusCaptureCallback(this));
		} else if (v.getId() == ViewIds.btnDone)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * True once a picture is taken: Capture gives way to Done.
	 */
	void setCaptureMode(boolean captured)
	{
		captureButton.setVisibility(captured ? View.GONE : View.VISIBLE);
		doneButton.setVisibility(captured ? View.VISIBLE : View.GONE);
	}

	private void finishWithFailure()
	{
		Intent callIntent = new Intent();
		callIntent.putExtra("INVOICE_CAPTURE_FAIL", true);
		setResult(RESULT_CANCELED, callIntent);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		if (camera != null)
		{
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
}

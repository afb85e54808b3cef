package com.bratavio.sdk.intruder;

import android.hardware.Camera;
import android.widget.FrameLayout;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The capture view of an intruder session. Once shown it takes one picture with the front
 * camera, stores it as folderPath/IMG_time.jpg with a row in the intruder table, reports the
 * result through the session's broadcast and ends the session. Without a front camera, a folder
 * or a picture the session reports error 1.
 */
class IntruderGalleryView extends FrameLayout implements Camera.PictureCallback {

	private final IntruderActivity session;
	private final String folderPath;
	private final String appName;
	private final int storageType;
	private final String folder;
	private final String packageName;
	private Camera camera;

	IntruderGalleryView(IntruderActivity session, String folderPath, String appName, int storageType,
			String folder, String packageName) {
		super(session);
		this.session = session;
		this.folderPath = folderPath;
		this.appName = appName;
		this.storageType = storageType;
		this.folder = folder;
		this.packageName = packageName;
		session.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				capture();
			}
		});
	}

	private void capture() {
		if (folderPath == null) {
			finish(null, 1);
			return;
		}
		try {
			int frontId = -1;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontId = i;
					break;
				}
			}
			if (frontId < 0) {
				LogHelper.log("INTRUDER_VIEW", 3, "IntruderGalleryView : no front camera");
				finish(null, 1);
				return;
			}
			camera = Camera.open(frontId);
			try {
				camera.setPreviewTexture(new android.graphics.SurfaceTexture(0));
			} catch (Throwable e) {
				LogHelper.log("INTRUDER_VIEW", 3, "IntruderGalleryView : no preview surface " + e);
			}
			camera.startPreview();
			camera.takePicture(null, null, this);
		} catch (Exception e) {
			LogHelper.logException("INTRUDER_VIEW", 5, "IntruderGalleryView : capture ", e);
			releaseCamera();
			finish(null, 1);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		releaseCamera();
		long time = System.currentTimeMillis();
		File file = new File(folderPath, "IMG_" + time + ".jpg");
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			if (data != null)
				out.write(data);
		} catch (IOException e) {
			LogHelper.logException("INTRUDER_VIEW", 5, "IntruderGalleryView : save ", e);
			finish(null, 1);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		ImageInfo record = new ImageInfo();
		record.folder = folder;
		record.filePath = file.getAbsolutePath();
		record.timestamp = time;
		record.appName = appName;
		record.appPackageName = packageName;
		IntruderDatabase.getInstance(GalleryIntruderUtil.getContext()).insert(GalleryIntruderUtil.getContext(), record);
		LogHelper.log("INTRUDER_VIEW", 1, "Intruder image saved (" + storageType + "): " + record.filePath);
		finish(record.filePath, 0);
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception ignored) {
			}
			camera = null;
		}
	}

	private void finish(String path, int error) {
		session.currentPath = path;
		session.errorCode = error;
		session.attachView();
		session.finish();
	}
}

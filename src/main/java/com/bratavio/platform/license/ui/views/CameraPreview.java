/*
 * Shows a live camera preview on a surface and keeps its rotation in step with the screen.
 * configure must run first: it stores the activity weakly, takes the camera, registers this view
 * for surface callbacks and picks a picture size. When the surface reports a size, surfaceChanged
 * stops the preview and recomputes the display orientation, which also attaches the surface and
 * starts the preview; it then attaches and starts the preview once more. The last computed angle
 * is kept for getOrientation.
 */
package com.bratavio.platform.license.ui.views;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.bratavio.lib.logging.LogHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView implements Callback {
   /**
    * Held weakly so this view does not keep the activity alive; it is read only to get the current
    * display rotation.
    */
   private WeakReference<Activity> activityRef;
   private Camera camera;
   /**
    * Clockwise degrees last passed to setDisplayOrientation, always reduced into 0 to 359.
    */
   private int orientation;
   private SurfaceHolder holder;

   public CameraPreview(Context context) {
      super(context);
   }

   public CameraPreview(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public void configure(Activity activity, Camera camera) {
      this.activityRef = new WeakReference<>(activity);
      this.camera = camera;
      this.holder = this.getHolder();
      // Surface callbacks are registered only here, so surfaceChanged cannot run before the camera
      // and holder fields are set.
      this.holder.addCallback(this);
      Parameters parameters = this.camera.getParameters();
      List sizes = parameters.getSupportedPictureSizes();
      if(sizes != null) {
         // Widest sizes come first, so the first known size found is the largest one.
         Collections.sort(sizes, new SizeComparator(this));
         // Applies the first size in the sorted list that equals 1280x768 or 1024x768 and returns.
         // A 640x480 match is set and then saved by the shared setParameters below. If nothing
         // matches, the camera keeps its current picture size. Example: sorted sizes 1920x1080,
         // 1280x720 and 1024x768 skip the first two and pick 1024x768.
         Iterator iterator = sizes.iterator();

         while(true) {
            if(iterator.hasNext()) {
               Size size = (Size)iterator.next();
               LogHelper.log("REGISTRATION", 1, new StringBuilder().append("width : ").append(size.width).append(" : ").append(size.height).toString());
               if(size.width == 1280 && size.height == 768) {
                  parameters.setPictureSize(1280, 768);
                  this.camera.setParameters(parameters);
                  return;
               }

               if(size.width == 1024 && size.height == 768) {
                  parameters.setPictureSize(1024, 768);
                  this.camera.setParameters(parameters);
                  return;
               }

               if(size.width != 640 || size.height != 480) {
                  continue;
               }

               parameters.setPictureSize(640, 480);
            }

            break;
         }
      }

      this.camera.setParameters(parameters);
   }

   public int getOrientation() {
      return this.orientation;
   }

   public void setCameraDisplayOrientation(Camera camera) {
      CameraInfo info = new CameraInfo();
      Camera.getCameraInfo(0, info);
      int rotationDegrees = 0;
      // Maps Surface.ROTATION_0 to ROTATION_270 onto degrees; any other value leaves 0.
      switch(this.activityRef.get().getWindowManager().getDefaultDisplay().getRotation()) {
      case 0:
         rotationDegrees = 0;
         break;
      case 1:
         rotationDegrees = 90;
         break;
      case 2:
         rotationDegrees = 180;
         break;
      case 3:
         rotationDegrees = 270;
      }

      // Front-facing cameras (facing 1) are mirrored, so the summed angle is negated modulo 360.
      // With sensor 270 and the screen at 0 this gives 270, then 90. Back cameras subtract
      // instead: sensor 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0.
      if(info.facing == 1) {
         this.orientation = (info.orientation + rotationDegrees) % 360;
         this.orientation = (360 - this.orientation) % 360;
      } else {
         this.orientation = (info.orientation - rotationDegrees + 360) % 360;
      }

      camera.setDisplayOrientation(this.orientation);
      Parameters parameters = camera.getParameters();
      camera.setParameters(parameters);

      // Attaching and starting here means every orientation update also restarts the preview; a
      // failure is only logged.
      try {
         camera.setPreviewDisplay(this.holder);
         camera.startPreview();
      } catch (Exception e) {
         LogHelper.log("REGISTRATION", 1, new StringBuilder().append("preview start failed : ").append(e).toString());
      }

   }

   /**
    * Nothing is done on creation: the preview starts from surfaceChanged, which follows once the
    * surface has a size.
    */
   public void surfaceCreated(SurfaceHolder surfaceHolder) {
   }

   public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
      if(this.holder.getSurface() != null) {
         try {
            // Wrapped because the preview may not be running yet; that exception is ignored.
            this.camera.stopPreview();
         } catch (Exception e) {
            ;
         }

         this.setCameraDisplayOrientation(this.camera);

         try {
            this.camera.setPreviewDisplay(this.holder);
            this.camera.startPreview();
         } catch (Exception e) {
            LogHelper.log("REGISTRATION", 1, new StringBuilder().append("preview restart failed : ").append(e).toString());
         }
      }

   }

   /**
    * The camera is neither stopped nor released here.
    */
   public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
   }
}

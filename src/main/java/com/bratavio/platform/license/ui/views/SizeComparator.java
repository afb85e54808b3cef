/*
 * Sorts camera sizes by width, widest first, for CameraPreview.configure; heights play no part.
 */
package com.bratavio.platform.license.ui.views;

import android.hardware.Camera;

import java.util.Comparator;

/** Orders camera sizes by width, widest first. */
class SizeComparator implements Comparator {
   final CameraPreview preview;

   SizeComparator(CameraPreview preview) {
      this.preview = preview;
   }


   public int compare(Object first, Object second) {
      return this.compareSizes((Camera.Size)first, (Camera.Size)second);
   }

   public int compareSizes(Camera.Size first, Camera.Size second) {
      // Subtracting first from second puts wider sizes first: 1280 against 640 gives -640. Equal
      // widths compare 0, and Collections.sort keeps them in their given order.
      return second.width - first.width;
   }
}

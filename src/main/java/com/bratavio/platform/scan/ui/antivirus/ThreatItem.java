/*
 * The base for rows of ThreatDetailsAdapter, holding the displayed title; subclasses choose the
 * view type that picks the row layout.
 */
package com.bratavio.platform.scan.ui.antivirus;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

public abstract class ThreatItem extends ConfigFlags {
   String title = "";


   public abstract int getViewType();

   ThreatItem(String title) {
      this.title = title;
   }
}

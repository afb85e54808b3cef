package com.bratavio.platform.settings;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

 /**
  * Base list item. setChecked and setSelectable return this, so calls can be chained.
  */
 public abstract class SettingsItem extends ConfigFlags
 {

   protected boolean checked;
   public boolean enabled2;
   public boolean selectable;
   protected final int viewType;

   /**
    * Routes through applyEnabled, which updates ConfigFlags and returns this typed as SettingsItem.
    */
   @Override
   public ConfigFlags setEnabled(boolean enabled) {
     return this.applyEnabled(enabled);
   }

   public SettingsItem(int viewType, boolean enabled2) {
     this.viewType = viewType;
     this.checked=false;
     this.enabled2 = enabled2;
     this.selectable = false;
   }

   public SettingsItem(int viewType) {
     this(viewType, true);
   }

   public SettingsItem setChecked(boolean checked) {
     this.checked = checked;
     return this;
   }

   public SettingsItem setSelectable(boolean selectable) {
     this.selectable = selectable;
     return this;
   }

   public int getViewType() {
     return this.viewType;
   }
   public abstract int getLayoutType();

   /**
    * Two SettingsItems are equal when their viewType matches. Checked, enabled and selectable
    * states are ignored.
    */
   @Override
   public boolean equals(Object other) {
     boolean same = true;
     if(this != other) {
       if(other instanceof SettingsItem) {
         if(this.viewType != ((SettingsItem)other).viewType) {
           same = false;
         }
       } else {
         same = false;
       }
     }

     return same;
   }
 public SettingsItem applyEnabled(boolean enabled) {
   super.setEnabled(enabled);
   this.enabled2 = enabled;
   return this;
 }


 }

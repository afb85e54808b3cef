package com.bratavio.platform.settings;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

 /**
  * Base list item. setChecked and setSelectable return this, so calls can be chained.
  */
 public abstract class SettingItem extends ConfigFlags
 {

   protected boolean checked;
   public boolean enabled2;
   public boolean selectable;
   protected final int viewType;

   /**
    * Routes through applyEnabled, which updates ConfigFlags and returns this typed as SettingItem.
    */
   @Override
   public ConfigFlags setEnabled(boolean enabled) {
     return this.applyEnabled(enabled);
   }

   public SettingItem(int viewType, boolean enabled2) {
     this.viewType = viewType;
     this.checked=false;
     this.enabled2 = enabled2;
     this.selectable = false;
   }

   public SettingItem(int viewType) {
     this(viewType, true);
   }

   public SettingItem setChecked(boolean checked) {
     this.checked = checked;
     return this;
   }

   public SettingItem setSelectable(boolean selectable) {
     this.selectable = selectable;
     return this;
   }

   public int getViewType() {
     return this.viewType;
   }
   public abstract int getLayoutType();

   /**
    * Two SettingItems are equal when their viewType matches. Checked, enabled and selectable
    * states are ignored.
    */
   @Override
   public boolean equals(Object other) {
     boolean same = true;
     if(this != other) {
       if(other instanceof SettingItem) {
         if(this.viewType != ((SettingItem)other).viewType) {
           same = false;
         }
       } else {
         same = false;
       }
     }

     return same;
   }
 public SettingItem applyEnabled(boolean enabled) {
   super.setEnabled(enabled);
   return this;
 }


 }

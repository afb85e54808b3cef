/*
 * Activity hosting BlockNumberSettingsFragment. It adds the fragment only on first creation, so
 * after recreation the restored instance is kept instead of a second one.
 */
package com.bratavio.platform.callblockui.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.callblockui.ui.blocklist.BlockNumberSettingsFragment;

public class ScrCbSettings extends BaseActionBarActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(savedInstanceState == null) {
         this.showFragment(new BlockNumberSettingsFragment(), null, false, null);
      }

   }
}

/*
 * Transparent host activity that shows a fragment named in its launching Intent. An
 * EXTRA_FRAGMENT_NAME extra is shown as an ordinary fragment. Otherwise an
 * EXTRA_DIALOG_FRAGMENT_NAME extra is shown as a dialog. Both take their arguments from the
 * EXTRA_FRAGMENT_ARGS bundle.
 */
package com.bratavio.platform.callblockui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.callblockui.LayoutRes;

public class ScrCBDialogTransperantActivity extends BaseFragmentActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The layout is set before super.onCreate, so the base activity's onCreate already finds the
      // content view in place.
      this.setContentView(LayoutRes.scr_fragment_activity);
      super.onCreate(savedInstanceState);
      // Fragments are created only on a fresh start; after recreation the fragment manager
      // restores them from saved state, and adding them again would show duplicates.
      if(savedInstanceState == null) {
         String fragmentName = this.getIntent().getStringExtra("EXTRA_FRAGMENT_NAME");
         // A plain fragment name wins: the dialog extra is read only when it is absent, and if
         // neither extra is present the activity shows nothing.
         if(fragmentName != null) {
            this.showFragment(Fragment.instantiate(this, fragmentName, this.getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS")), null, false, null);
         } else {
            String dialogFragmentName = this.getIntent().getStringExtra("EXTRA_DIALOG_FRAGMENT_NAME");
            if(dialogFragmentName != null) {
               // The cast throws ClassCastException if the named class is not a DialogFragment.
               DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(this, dialogFragmentName, this.getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS"));
               this.showDialogFragment(dialogFragment, null);
            }
         }

      }
   }
}

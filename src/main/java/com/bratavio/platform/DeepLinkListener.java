/*
 * Listens for app-invite deep links and opens the launch screen when the action equals the base
 * deep link string resource.
 */
package com.bratavio.platform;

import android.content.Intent;

import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.appinvite.AppInviteCallback;

/**
 * Brings the launch screen to the front when the base deep link is received.
 */
class DeepLinkListener implements AppInviteCallback{
   final ApplicationManager owner;
   DeepLinkListener(ApplicationManager owner) {
      this.owner = owner;
   }
   @Override public void onDeepLinkReceived(String action) {
      // A null action would throw here, because equals is called on it.
      if(action.equals(ResourceUtils.getString(AnalyticsStrings.base_deep_link))){
         Intent intent = UiUtils.createLaunchIntent(ApplicationManager.getAppContext());
         if (null != intent) {
            // With CLEAR_TOP and SINGLE_TOP, an existing launch activity is reused and the
            // activities above it are finished, instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ApplicationManager.getAppContext().startActivity(intent);
         }
      }
   }
}

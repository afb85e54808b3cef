/*
 * Closes itself at once and passes the launching intent's data URI to the web block manager.
 */
package com.bratavio.platform.websecurity.ui.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

public class CustomSchemeUriActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    LogHelper.log("WEB SECURITY", 1, "CustomSchemeUriActivity : onCreate()");

    // finish only schedules teardown, so getIntent below still works.
    finish();

    // Null when the intent carries no URI; it is passed on unchecked.
    final Uri data = getIntent().getData();

    LogHelper.log("WEB SECURITY", 1, "WebSecurityService : CustomSchemeUriActivity");
    BlockWebsiteManager.processCustomSchemeEvent(data);
  }
}

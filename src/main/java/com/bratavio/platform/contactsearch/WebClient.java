/*
 * WebViewClient tied to one BrowserFragment. It loads every link inside the same WebView and
 * drives the fragment's progress bar with the pageFinished and redirected flags. A load start
 * shows the progress bar, and a finish that follows a redirect keeps it showing.
 */
package com.bratavio.platform.contactsearch;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratavio.lib.logging.LogHelper;

class WebClient extends WebViewClient {

  final BrowserFragment fragment;

  WebClient(BrowserFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    fragment.pageFinished = false;
    fragment.showProgress();
    LogHelper.log("GENERAL", 1, "page loading started : url : " + url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // A finish that follows an overridden (redirected) load is ignored once
    if (!fragment.redirected) {
      fragment.pageFinished = true;
    }
    if (fragment.pageFinished && !fragment.redirected) {
      LogHelper.log("GENERAL", 1, "page loading finished url : " + url);
      fragment.hideProgress();
    } else {
      fragment.redirected = false;
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    LogHelper.log("GENERAL", 1, "shouldOverrideUrlLoading url : " + url);
    if (!fragment.pageFinished) {
      // Example: page A starts loading and is redirected to B, so redirected becomes true. A's
      // finish then clears the flag and keeps the progress bar, and B's finish hides it.
      fragment.redirected = true;
    }
    fragment.pageFinished = false;
    webView.loadUrl(url);
    // True tells the WebView the URL was handled here, because it was loaded directly in the line
    // above.
    return true;
  }
}

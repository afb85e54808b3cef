/*
 * Shows a web page in a WebView, taking the URL, title and analytics name from the arguments under
 * the keys "URI", "SCREEN_TITLE" and "SCREEN_ANALYTICS_NAME". If the arguments or the URL are
 * missing, it shows a toast and finishes the host activity. WebClient handles page events and
 * drives the progress bar through the package-visible flags pageFinished and redirected. A back
 * press first moves back through the WebView history.
 */
package com.bratavio.platform.contactsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiUtils;

public class BrowserFragment extends BaseFragment {

  private WebView webView;
  private String url;
  private String title;
  private ProgressBar progressBar;
  /**
   * Package-visible so WebClient can write them; the starting values mean no load is in progress.
   */
  boolean pageFinished = true;
  boolean redirected = false;
  private String screenAnalyticsName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Read before super.onCreate because BaseFragment.onCreate sends the screen view through
      // getAnalyticsName.
      screenAnalyticsName = bundle.getString("SCREEN_ANALYTICS_NAME");
    }
    super.onCreate(savedInstanceState);
    if (bundle != null) {
      url = bundle.getString("URI");
      title = bundle.getString("SCREEN_TITLE");

      if (!StringUtils.isBlank(title)) {
        getActivity().setTitle(title);
      }
    } else {
      // Without arguments there is no URL to show, so the host activity is closed.
      UiUtils.makeToast(StringRes.toast_msg_invalid_url, Toast.LENGTH_LONG);
      getActivity().finish();
    }
  }

  final void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
    progressBar.setIndeterminate(true);
  }

  final void hideProgress() {
    // Guarded because the progress bar only exists once onCreateView has run.
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      progressBar.setIndeterminate(false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(LayoutRes.frg_base_webview, container, false);
    webView = (WebView) view.findViewById(ViewIds.wvBase);

    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebClient(this));

    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    progressBar = (ProgressBar) view.findViewById(ViewIds.pbFragmentIndicator);

    // A blank or missing URL also closes the activity, but the inflated view is still returned.
    if (!StringUtils.isBlank(url)) {
      webView.loadUrl(url);
    } else {
      UiUtils.makeToast(StringRes.toast_msg_invalid_url, Toast.LENGTH_LONG);
      getActivity().finish();
    }
    return view;
  }

  // Returns false when the web view consumed the back press by navigating back
  @Override
  public boolean handleBackPress() {
    LogHelper.log("GENERAL", 1, "onBackPressed 1 ");
    // When goBack navigated the WebView this returns false, so the host does not go back;
    // otherwise it returns true.
    if (!goBack()) {
      LogHelper.log("GENERAL", 1, "onBackPressed  2");
    } else {
      return false;
    }
    return true;
  }

  public boolean goBack() {
    LogHelper.log("GENERAL", 1, "GoBack.");
    if (webView != null) {
      // On the page first loaded, no history navigation happens and false is returned, leaving the
      // back press to the host.
      if (webView.getUrl() != null && webView.getUrl().equals(webView.getOriginalUrl())) {
        LogHelper.log("GENERAL", 1,
            "Going back because current url and original url are same.");
      } else {
        if (webView.canGoBack()) {
          LogHelper.log("GENERAL", 1, "Going back.");
          webView.goBack();
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getAnalyticsName() {
    // Null when the fragment was created without arguments.
    return screenAnalyticsName;
  }
}

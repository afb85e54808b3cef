/*
 * Base class for the app's fragments. During creation it keeps the instance across activity
 * re-creation, sends a screen view to analytics using the name the subclass returns, and only then
 * runs the subclass hook onCreate2. Back presses reach subclasses through handleBackPress and
 * onBackPressed, and configuration changes reach them through onConfigurationUpdated. The
 * remaining methods forward to the matching Fragment calls.
 */
package com.bratavio.platform.contactsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.activities.DialogFragmentHost;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;

public abstract class BaseFragment extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the fragment object and its fields survive activity re-creation
    // instead of being rebuilt.
    setRetainInstance(true);
    super.onCreate(savedInstanceState);

    // Report the screen name
    GoogleAnalyticsTracker.getInstance().sendScreenView(getAnalyticsName());

    // Runs after the screen view has been sent, so a subclass must set anything getAnalyticsName
    // needs before calling super.onCreate, as BrowserFragment does.
    onCreate2(savedInstanceState);
  }

  /**
   * Creation hook of the subclasses, run at the end of onCreate.
   */
  public void onCreate2(Bundle savedInstanceState) {
  }

  /**
   * Called from onCreate before onCreate2, so the returned value must not depend on work done in
   * onCreate2.
   */
  public abstract String getAnalyticsName();

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The host activity must implement DialogFragmentHost, otherwise the cast throws
   * ClassCastException.
   */
  public void openScreen(DialogFragment frg, String tag) {
    ((DialogFragmentHost) getActivity()).showDialogFragment(frg, tag);
  }

  /**
   * Subclasses can override this directly, as BrowserFragment does, in which case onBackPressed is
   * not consulted.
   */
  public boolean handleBackPress() {
    return onBackPressed();
  }

  /**
   * Back press handler of the subclasses; true lets the host activity go back.
   */
  public boolean onBackPressed() {
    return true;
  }

  public void showDialog(DialogFragment frg, String tag) {
    openScreen(frg, tag);
  }

  public FragmentActivity getHostActivity() {
    return getActivity();
  }

  public Activity getBaseActivity() {
    return getActivity();
  }

  public Context getHostContext() {
    return getContext();
  }

  public Context getAppContext() {
    Activity a = getActivity();
    // Returns null while the fragment is not attached to an activity.
    return (a == null ? null : a.getApplicationContext());
  }

  public Bundle getFragmentArguments() {
    return getArguments();
  }

  public String getStringRes(int resId) {
    return getString(resId);
  }

  public String getStringResource(int resId) {
    return getString(resId);
  }

  public String getFormattedString(int resId, Object... args) {
    return getString(resId, args);
  }

  public void launchActivity(Intent intent) {
    startActivity(intent);
  }

  public void launchIntent(Intent intent) {
    startActivity(intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Runs after the framework has handled the change, so subclasses see the updated state.
    onConfigurationUpdated(newConfig);
  }

  protected void onConfigurationUpdated(Configuration newConfig) {
  }

  public final boolean isActivityGone() {
    Activity a = getActivity();
    // True when the fragment is detached or the activity is finishing; check this before touching
    // the activity.
    return (a == null || a.isFinishing());
  }
}

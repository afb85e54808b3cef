/*
 * Activity started by the one-tap optimize widget. onCreate picks exactly one path. If the build
 * info is missing or cannot activate, it cancels any configuration, opens the dashboard and
 * finishes. If the launcher is configuring the widget, it adds a shortcut, returns a canceled
 * result and finishes. If an optimization ran recently, it shows a toast and finishes. Otherwise
 * it places the animation at the widget's screen position and starts an OptimizeTask, which later
 * shows the result and finishes this activity. After the animation ends, a tap on the content's
 * parent also closes the screen, and onDestroy cancels the task if it is still running. Every
 * lifecycle override passes zero transitions so the activity appears and disappears without
 * animation.
 */
package com.bratavio.platform.optimization.ui.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.OneTapWidgetUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.optimization.DrawableIds;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.optimization.ui.views.AnimationEndListener;
import com.bratavio.platform.optimization.ui.views.OptAnimationImageView;
import com.bratavio.platform.utils.UiUtils;

/**
 * <code>ScrOptOneTapWidget</code> shows the optimization progress started from the widget and handles the
 * widget configuration.
 */
public class ScrOptOneTapWidget extends Activity implements View.OnClickListener, AnimationEndListener
{
  /**
   * Kept so onDestroy can cancel the background work; it stays null on the paths that finish at
   * once.
   */
  private OptimizeTask optimizeTask;
  /**
   * Top-left animation coordinates written by isOnRightSide; they stay 0 when the intent has no
   * source bounds.
   */
  private int widgetX;
  private int widgetY;
  /**
   * Package-private so OptimizeTask can start the animation, show the result and post the
   * dismissal on it.
   */
  OptAnimationImageView animationView;
  private View contentView;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    overridePendingTransition(0, 0);
    EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();
    if (eventSource == null || !eventSource.canActivate())
    {
      // Even on this early exit, a configuration request must get a canceled result before
      // finishing.
      setConfigResult();
      OptimizationUiHelper.getInstance().launchDashboard(this);
      finish();

    }

    else if (isConfigureIntent())
    {
      LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: Started for widget cofiguration");
      GoogleAnalyticsTracker.getInstance()
          .sendEvent("Optimize Widget", "Functionality", getString(OptimizationStrings.analytics_one_tap_widget_added_manually),
              null);
      OneTapWidgetUtil.addShortcut(getApplicationContext(), true, false);

      Intent resultValue = new Intent();
      // Copying the original extras returns the widget id the launcher sent with the request.
      resultValue.putExtras(getIntent().getExtras());
      setResult(RESULT_CANCELED, resultValue);
      finish();
    }
    else if (OptimizationSettings.wasRecentlyOptimized(getApplicationContext()))
    {
      UiUtils.showToast(OptimizationStrings.strings_opt_settings_optimize_now_card_result_already_optimized, 0);
      LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: Already optimized");
      GoogleAnalyticsTracker.getInstance()
          .sendEvent("Optimize Widget", "Functionality", getString(OptimizationStrings.analytics_one_tap_widget_already_optimized),
              null);
      finish();
    }
    else
    {
      setContentView(LayoutIds.one_tab_widget_layout);
      contentView = this.findViewById(ViewIds.vgContent);
      animationView = (OptAnimationImageView) findViewById(ViewIds.btn_animation);
      // Must run before init, because it fills widgetX and widgetY, which init reads.
      boolean isOnRightSide = isOnRightSide();
      animationView.init(ApplicationManager.getAppContext(), isOnRightSide, widgetX, widgetY);
      optimizeTask = new OptimizeTask(this);
      // executeParallel uses the thread-pool executor, so the task does not queue behind other
      // AsyncTasks in the app.
      AsyncTaskCompat.executeParallel(optimizeTask, new Void[0]);
      GoogleAnalyticsTracker.getInstance()
          .sendEvent("Optimize Widget", "Functionality", getString(OptimizationStrings.analytics_one_tap_widget_clicked), null);
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    overridePendingTransition(0, 0);
    LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onStart");
  }

  @Override
  public void onPause()
  {
    super.onPause();
    overridePendingTransition(0, 0);
    LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onPause");
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    overridePendingTransition(0, 0);
    LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onStop");
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    overridePendingTransition(0, 0);
    LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onBackPressed");
    GoogleAnalyticsTracker.getInstance()
        .sendEvent("Optimize Widget", "Functionality", getString(OptimizationStrings.analytics_one_tap_widget_back_pressed), null);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onDestroy");
    overridePendingTransition(0, 0);
    if (optimizeTask != null)
    {
      LogHelper.log("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: Cancelling optimize task");
      // Interrupts the worker thread; a cancelled AsyncTask does not call onPostExecute, so no
      // result is shown.
      optimizeTask.cancel(true);
      optimizeTask = null;
    }
  }

  /**
   * Method to check if the intent was to configure the widget.
   * @return True if this activity was started by the launcher while configuring the widget
   */
  private boolean isConfigureIntent()
  {
    boolean isConfig = false;
    String action = getIntent().getAction();
    // A null action means a normal launch, which counts as not a configuration.
    if (action != null)
    {
      isConfig = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(action);
    }
    return isConfig;
  }

  /**
   * Sets the result to CANCELED if the launcher requested widget configuration.
   */
  private void setConfigResult()
  {
    if (isConfigureIntent())
    {
      // Need to set appWidgetId with the same received in the intent.
      Intent resultValue = new Intent();
      resultValue.putExtras(getIntent().getExtras());
      setResult(RESULT_CANCELED, resultValue);
    }
  }

  private boolean isOnRightSide()
  {
    boolean isOnRightSide = false;
    // The launcher's bounds for the tapped widget, in screen coordinates; without them the
    // defaults of 0 and left side are kept.
    Rect rect = getIntent().getSourceBounds();
    if (rect != null)
    {
      LayoutParams winLays = getWindow().getAttributes();
      PointF topLeftPoint = new PointF();
      int statusBarHeight = getStatusBarHeight(getApplicationContext());
      int actualY = computeTopOffset(rect);
      // The bitmap is decoded only to measure the icon and is recycled right away.
      Bitmap b = BitmapFactory.decodeResource(getResources(), DrawableIds.icon_static_state);
      int imageHalfWidth = b.getWidth() / 2;
      int imageHalfHeight = b.getHeight() / 2;
      b.recycle();
      // Centres the icon on the widget horizontally and subtracts the status bar height from the
      // vertical offset. For example, centerX 600 with a 100 px icon gives x 550.
      topLeftPoint.x = rect.centerX() - imageHalfWidth;
      topLeftPoint.y = actualY - imageHalfHeight - statusBarHeight;
      // A full-size window anchored at top-left makes window coordinates match the computed point.
      winLays.gravity = Gravity.TOP | Gravity.LEFT;
      winLays.x = 0;
      winLays.y = 0;
      winLays.width = LayoutParams.MATCH_PARENT;
      winLays.height = LayoutParams.MATCH_PARENT;
      getWindow().setAttributes(winLays);
      widgetX = (int) topLeftPoint.x;
      widgetY = (int) topLeftPoint.y;
      // For example, with x 550 on a 1080 px screen, 550 is at least 540, so the icon counts as on
      // the right.
      if (widgetX >= (getScreenWidth(ApplicationManager.getAppContext()) / 2))
      {
        isOnRightSide = true;
      }
    }
    return isOnRightSide;
  }

  private int getScreenWidth(Context context)
  {
    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels;
  }

  public static int getStatusBarHeight(Context context)
  {
    int result = 0;
    // getIdentifier returns 0 when the framework has no such dimen, and the height then stays 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0)
    {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  private int computeTopOffset(Rect rect)
  {
    int actualY = 0;
    String manufacturerName = android.os.Build.MANUFACTURER;
    String deviceName = android.os.Build.DEVICE;
    final float iconWidth = 32 * getResources().getDisplayMetrics().density;
    // Default vertical anchor is 32 dp below the widget's top; at density 2.0 that is rect.top
    // plus 64 px.
    actualY = rect.top + (int) iconWidth;
    //Device Specific adjustment
    if ("LT22i".equals(deviceName))
    {
      actualY = rect.centerY() - 14;
    }
    else if ("GT-S5360".equals(deviceName))
    {
      actualY = rect.top + 21;
    }
    else if ("A116".equals(deviceName))
    {
      actualY = rect.top + 60;
    }
    else if ("XT530".equals(deviceName))
    {
      actualY = rect.top + 29;
    }
    else if ("hammerhead".equals(deviceName))
    {
      actualY = rect.top + 117;
    }
    else if ("T31".equals(deviceName))
    {
      actualY = rect.top + 45;
    }
    else if ("GT-S6802".equals(deviceName))
    {
      actualY = rect.top + 28;
    }
    else if ("ace".equalsIgnoreCase(deviceName))
    {
      actualY = rect.top + 50;
    }
    else if ("C5302".equalsIgnoreCase(deviceName))
    {
      actualY = rect.top + 87;
    }
    else if ("msm8625".equalsIgnoreCase(deviceName))
    {
      actualY = rect.top + 36;
    }
    else if ("ST21i2".equals(deviceName))
    {
      actualY = rect.top + 29;
    }
    else if (manufacturerName != null)
    {
      // Applies only when no device name matched: the anchor becomes 7 dp above the widget's
      // vertical centre.
      if ("Sony".equalsIgnoreCase(manufacturerName))
      {
        actualY = rect.centerY() - (int) (7 * getResources().getDisplayMetrics().density);
      }
    }
    return actualY;
  }

  @Override
  public void onClick(View v)
  {
    // Fires only after onAnimationEnd has set this listener, so early taps do not close the
    // screen.
    finish();
  }

  @Override
  public void onAnimationEnd()
  {
    try
    {
      if (contentView != null)
      {
        // The listener goes on the parent so taps anywhere around the content dismiss the screen.
        if (contentView.getParent() != null)
        {
          ((View) contentView.getParent()).setOnClickListener(ScrOptOneTapWidget.this);

        }
      }
    }
    catch (Exception e)
    {
    }
  }
}

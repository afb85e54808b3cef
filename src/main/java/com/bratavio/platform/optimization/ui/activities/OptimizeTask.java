/*
 * Runs one memory optimization off the UI thread for the one-tap widget activity and shows the
 * outcome in that activity's animation view. The AsyncTask callbacks give the order: onPreExecute
 * starts the animation, doInBackground calls optimizeMemory on a worker thread, and onPostExecute
 * passes the whole-number percentage to showResult on the UI thread. showResult writes two text
 * lines into the animation view. It then posts a DismissRunnable that finishes the activity five
 * seconds later. The activity and this task share the widget reference and its animationView
 * field.
 */
package com.bratavio.platform.optimization.ui.activities;

import android.os.AsyncTask;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;

/**
 * <code>OptimizeTask</code> is a AsyncTask task to perform the optimization.
 */
class OptimizeTask extends AsyncTask<Void, Void, Integer>
{
  final ScrOptOneTapWidget widget;

  OptimizeTask(ScrOptOneTapWidget oneTapWidgetActivity)
  {
    widget = oneTapWidgetActivity;
  }

  @Override
  protected Integer doInBackground(Void... arg0)
  {
    return optimizeMemory(arg0);
  }

  @Override
  protected void onPostExecute(Integer result)
  {
    showResult(result);

  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    // The animation view is checked here because it is only set when the activity reached its
    // optimize branch.
    if (widget.animationView != null)
    {
      widget.animationView.start();
    }

  }

  protected Integer optimizeMemory(Void... arg0)
  {
    int freedPercentage = 0;
    try
    {
      // If this call throws, the optimization time is not recorded and the method returns 0.
      float freed = OptimizationHelper.killRunningAppsAndReturnPercentRamFreed(ApplicationManager.getAppContext(), true);
      OptimizationSettings.setRecentOptimizationTime(ApplicationManager.getAppContext());
      // Rounding up keeps any nonzero amount visible: 12.2 becomes 13 and 0.3 becomes 1.
      freedPercentage = (int) Math.ceil(freed);
      // Only an exact zero reaches this branch; a failure before this point still returns 0.
      if (freedPercentage == 0)
      {
        freedPercentage = 1;  // Show at least 1% (not 0).
      }
    }
    catch (InterruptedException e)
    {
      LogHelper.logException("OPTIMIZE_ONE_TAP", 5, "OneTapBoost: Error killing running apps.", e);
    }
    catch (Exception e)
    {
      LogHelper.logException("OPTIMIZE_ONE_TAP", 5, "OneTapBoost: Exception: ", e);
    }
    return freedPercentage;
  }

  protected void showResult(Integer result)
  {
    super.onPostExecute(result);
    // The percentage is formatted into the first line. For example, a result of 13 fills the
    // string resource's placeholder with 13.
    String line1 = ApplicationManager.getAppContext().getString(OptimizationStrings.one_tap_widget_result_line1, result);
    String line2 = ApplicationManager.getAppContext().getString(OptimizationStrings.one_tap_widget_result_line2);
    String points[] = new String[]
        { line1, line2 };
    widget.animationView.showResult(points, widget);
    // postDelayed runs the runnable on the UI thread after 5000 ms, so the result stays on screen
    // that long before the activity closes.
    widget.animationView.postDelayed(new DismissRunnable(this), 5000L);
  }

}

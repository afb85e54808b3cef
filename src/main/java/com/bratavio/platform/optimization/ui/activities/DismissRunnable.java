/*
 * Closes the one-tap widget activity held by the given task, ignoring any exception that finish
 * throws.
 */
package com.bratavio.platform.optimization.ui.activities;

class DismissRunnable implements Runnable
{
  final OptimizeTask task;

  DismissRunnable(OptimizeTask optimizeTask)
  {
    task = optimizeTask;
  }

  @Override
  public void run()
  {
    try
    {
      task.widget.finish();
    }
    catch (Exception e)
    {
    }
  }
}

package com.bratavio.batterywidget;

/**
 * Runnable that refreshes the battery widget.
 */
class RefreshTask implements Runnable

{
    final BatteryWidgetHandler owner;

    RefreshTask(BatteryWidgetHandler owner)
    {
        this.owner=owner;
    }

    @Override
    public void run()
    {
        // Runs on whatever looper it is posted to; handle() posts it to the main looper.
        owner.refreshWidget2();

    }
}

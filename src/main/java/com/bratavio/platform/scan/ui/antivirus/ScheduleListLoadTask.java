package com.bratavio.platform.scan.ui.antivirus;

import android.os.AsyncTask;

import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads the saved scan schedules off the main thread and hands them to the schedule list screen.
 * A fragment that is gone by then gets nothing.
 */
class ScheduleListLoadTask extends AsyncTask<Void, Void, ArrayList<ScanSchedule>> {
    private final WeakReference<AvScheduleDetailsFragment> fragmentRef;

    ScheduleListLoadTask(AvScheduleDetailsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected ArrayList<ScanSchedule> doInBackground(Void... params) {
        return ScheduleScanController.getScheduleList2();
    }

    @Override
    protected void onPostExecute(ArrayList<ScanSchedule> schedules) {
        AvScheduleDetailsFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.adapter.items.clear();
        if (schedules != null) {
            fragment.adapter.items.addAll(schedules);
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.updateAddButton();
        fragment.updateEmptyView();
    }
}

package com.bratavio.platform.networkmonitor.ui.datausage;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;

class DatePickerListener2 implements DatePickerDialog.OnDateSetListener {

    final DataPlanFragment mDataPlanFragment;

    DatePickerListener2(DataPlanFragment dataPlanFragment) {
        this.mDataPlanFragment = dataPlanFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based and is passed unchanged to createDate. The date and its
        // text are set before updateSummary and refreshView run.
        mDataPlanFragment.selectedDate = NetworkMonitorFacade.createDate(year, month, day);
        mDataPlanFragment.dateText.setText(NetworkMonitorHelper.formatDate(mDataPlanFragment.selectedDate));
        mDataPlanFragment.updateSummary();
        LogHelper.log("NETWORK_MONITOR", 1, "alreadyUsedData: "+mDataPlanFragment.alreadyUsedData+", alreadyUsedDataUnit: "+mDataPlanFragment.alreadyUsedDataUnit);
        mDataPlanFragment.refreshView();
    }
}

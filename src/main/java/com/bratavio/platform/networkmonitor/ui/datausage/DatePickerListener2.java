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
        // text are set before the start offset and the Save state are refreshed.
        mDataPlanFragment.startDate = NetworkMonitorFacade.createDate(year, month, day);
        mDataPlanFragment.billStartButton.setText(NetworkMonitorHelper.formatDate(mDataPlanFragment.startDate));
        mDataPlanFragment.refreshStartOffset();
        LogHelper.log("NETWORK_MONITOR", 1, "alreadyUsedData: "+mDataPlanFragment.alreadyUsedAmount+", alreadyUsedDataUnit: "+mDataPlanFragment.alreadyUsedUnit);
        mDataPlanFragment.updateSaveButtonState();
    }
}

package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;

class PeriodSelectedListener implements AdapterView.OnItemSelectedListener {

    final DataPlanFragment mDataPlanFragment;

    PeriodSelectedListener(DataPlanFragment dataPlanFragment) {
        this.mDataPlanFragment = dataPlanFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // While periodEnabled is false, a selection changes nothing and nothing is refreshed.
        if (mDataPlanFragment.periodEnabled) {
            // Spinner positions start at 0 and periods at 1, so position 0 sets period 1.
            DataPlanFragment.setPeriod(mDataPlanFragment, position + 1);
            mDataPlanFragment.updateSummary();
            LogHelper.log("NETWORK_MONITOR", 1, "alreadyUsedData: "+mDataPlanFragment.alreadyUsedData+", alreadyUsedDataUnit: "+mDataPlanFragment.alreadyUsedDataUnit);
            mDataPlanFragment.refreshView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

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
        // While the form is not being edited, a selection changes nothing and nothing is refreshed.
        if (mDataPlanFragment.editing) {
            // Spinner positions start at 0 and bill days at 1, so position 0 sets day 1.
            mDataPlanFragment.setBillStartDay(position + 1);
            mDataPlanFragment.refreshStartOffset();
            LogHelper.log("NETWORK_MONITOR", 1, "alreadyUsedData: "+mDataPlanFragment.alreadyUsedAmount+", alreadyUsedDataUnit: "+mDataPlanFragment.alreadyUsedUnit);
            mDataPlanFragment.updateSaveButtonState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

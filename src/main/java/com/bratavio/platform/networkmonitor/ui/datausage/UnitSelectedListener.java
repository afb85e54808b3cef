/*
 * Reacts to a unit spinner selection by turning the selected label into the fragment's data unit
 * and then rechecking whether Save is enabled.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;
import android.widget.AdapterView;

class UnitSelectedListener implements AdapterView.OnItemSelectedListener {

    final DataPlanFragment mDataPlanFragment;

    UnitSelectedListener(DataPlanFragment dataPlanFragment) {
        this.mDataPlanFragment = dataPlanFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Uses the selected item, not the position, and sets the unit before the Save check so
        // that the check sees the new value.
        mDataPlanFragment.dataUnit = mDataPlanFragment.unitFromLabel(mDataPlanFragment.dataUnitSpinner.getSelectedItem());
        mDataPlanFragment.updateSaveButtonState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

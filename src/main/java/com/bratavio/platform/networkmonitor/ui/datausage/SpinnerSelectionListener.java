/*
 * Keeps the data plan screen's already-used unit in step with its unit spinner and re-evaluates
 * whether Save is enabled.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener{

	final DataPlanFragment owner;

	SpinnerSelectionListener(DataPlanFragment frag){
		owner = frag;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
		// Uses the spinner's current item, not the position argument, converted through unitFromLabel.
		owner.alreadyUsedUnit = owner.unitFromLabel(owner.alreadyUsedUnitSpinner.getSelectedItem());
		// Runs after the unit is stored so the Save check sees the new unit.
		owner.updateSaveButtonState();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0){

	}
}

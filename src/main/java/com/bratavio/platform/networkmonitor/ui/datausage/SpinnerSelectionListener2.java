package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {

	final DataPlanFragment owner;

	SpinnerSelectionListener2(DataPlanFragment parentRef) {
		this.owner = parentRef;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
		String selectedPlanLabel = (String) owner.spinner.getSelectedItem();
		// Maps the shown label back to its plan id by value. The first match wins, and the
		// previous id stays if no label matches.
		for (String planIdStr : owner.planLabels.keySet()) {
			if (owner.planLabels.get(planIdStr).equals(selectedPlanLabel)) {
				owner.selectedPlanId = planIdStr;
				break;
			}
		}

		// The id is always recorded, but the plan refresh and usage reload run only once the owner
		// is initialized.
		if (owner.initialized) {
			owner.refreshPlan();
			owner.reloadUsage();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// intentional noop
	}
}

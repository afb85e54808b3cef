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
		// Maps the shown label back to its IMSI by value. The first match wins, and the
		// previous id stays if no label matches.
		for (String planIdStr : owner.imsiDisplayMap.keySet()) {
			if (owner.imsiDisplayMap.get(planIdStr).equals(selectedPlanLabel)) {
				owner.imsi = planIdStr;
				break;
			}
		}

		// The IMSI is always recorded, but the offset and Save refresh run only while the form
		// is being edited.
		if (owner.editing) {
			owner.refreshStartOffset();
			owner.updateSaveButtonState();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// intentional noop
	}
}

package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;

import java.util.Calendar;

class PeriodSpinnerListener implements AdapterView.OnItemSelectedListener{

	final DataPlanFragment owner;

	PeriodSpinnerListener(DataPlanFragment frag){
		owner = frag;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		// Ignores selections made before the fragment is initialized, such as the one a spinner
		// fires when first populated.
		if(!owner.initialized){
			return;
		}
		LogHelper.log("NETWORK_MONITOR", 1, "position = " + position);
		owner.musicCheck = owner.getPeriod(owner.periodSpinner.getSelectedItem());
		// A new period resets the cycle start to today's day of month before the period loads.
		owner.setCycleDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		owner.loadPeriod(owner.musicCheck);
		owner.updatePeriod();
		owner.refreshView();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}

}

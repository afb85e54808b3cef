/*
 * Reacts to a new plan period chosen on the data plan screen's spinner by resetting the billing
 * start day and refreshing the views that depend on it.
 */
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
		// Ignores selections made while the form is read-only, such as the one a spinner
		// fires when first populated.
		if(!owner.editing){
			return;
		}
		LogHelper.log("NETWORK_MONITOR", 1, "position = " + position);
		owner.planType = owner.getPlanType(owner.planTypeSpinner.getSelectedItem());
		// A period change restarts billing on today's day of month before the views for the new
		// type are shown and the offset is refreshed.
		owner.setBillStartDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		owner.showPlanType(owner.planType);
		owner.refreshStartOffset();
		owner.updateSaveButtonState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}

}

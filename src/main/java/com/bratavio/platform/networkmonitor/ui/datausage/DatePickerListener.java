package com.bratavio.platform.networkmonitor.ui.datausage;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;

class DatePickerListener implements DatePickerDialog.OnDateSetListener{

	final DataPlanFragment owner;

	DatePickerListener(DataPlanFragment frag){
		owner = frag;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
		// monthOfYear is zero-based. The chosen date is stored, shown formatted on the end-date button,
		// then the view is refreshed.
		owner.endDate = com.bratavio.sdk.networkmonitor.NetworkMonitorFacade.createCalendar(year, monthOfYear, dayOfMonth);
		owner.billEndButton.setText(NetworkMonitorHelper.formatDate(owner.endDate));
		owner.updateSaveButtonState();

	}

}

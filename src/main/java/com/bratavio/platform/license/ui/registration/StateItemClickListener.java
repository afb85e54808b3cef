/*
 * Reacts to a state picked in a DeviceInvoiceFragment: logs the position and name, clears the city
 * field, reloads cities for the chosen state, then rechecks whether Next is enabled.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.View;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;

class StateItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceInvoiceFragment host;

	StateItemClickListener(DeviceInvoiceFragment owner) {
		host = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
           long id) {
		LogHelper.log("REGISTRATION", 1,
					"setOnItemClickListener : Selected state at position : "	+ position);
		final String selectedState = (String) parent.getItemAtPosition(position);
		// The city is cleared before updateCities so a city from the previous state is not kept
		// with the new one.
		host.cityInput.setText("");
		LogHelper.log("REGISTRATION", 1,
				"setOnItemClickListener : Selected state  : " + selectedState);
		host.updateCities(selectedState);
		host.setNextEnabled(host.hasRequiredInput());
	}

}

/*
 * Picking any city from the drop-down makes the DeviceInvoiceFragment recheck its required input
 * and enable or disable Next; position and id are ignored.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.View;
import android.widget.AdapterView;

class CityItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceInvoiceFragment host;

	CityItemClickListener(DeviceInvoiceFragment owner) {
		host = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		host.setNextEnabled(host.hasRequiredInput());
	}

}

/*
 * Focus handler for the city field of a DeviceInvoiceFragment: gaining focus opens its suggestion
 * drop-down, and losing focus closes it and recomputes whether Next is enabled.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.View;

class CityFocusListener implements View.OnFocusChangeListener {

	final DeviceInvoiceFragment host;

	CityFocusListener(DeviceInvoiceFragment owner) {
		host = owner;

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			host.cityInput.showDropDown();
		} else {
			host.cityInput.dismissDropDown();
			host.setNextEnabled(host.hasRequiredInput());
		}
	}

}

/*
 * Reacts to a spinner selection by turning the chosen country name into a dialing code through
 * CountryLookup. It writes "+code" into the owning UserDetailsFragment's input and stores the bare
 * code in that fragment's countryCode field for later use.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.View;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.country.CountryLookup;

class CountryCodeListener implements AdapterView.OnItemSelectedListener {
    final UserDetailsFragment fragment;

    CountryCodeListener(UserDetailsFragment userdetailsfragment) {
        this.fragment = userdetailsfragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        String countryName = (String) adapterview.getSelectedItem();
        String countryCode = CountryLookup.getCodeByName(countryName);
        // A blank lookup result would leave the field reading just "+", so the India code is used
        // instead.
        if (StringUtils.isBlank(countryCode))
            countryCode = CountryLookup.getIndiaCode();
        this.fragment.countryCodeInput.setText("+" + countryCode);
        // The stored code has no leading plus sign, unlike the text shown in the input.
        this.fragment.countryCode = countryCode;
        LogHelper.log("SETTINGS", 1, (new StringBuilder()).append("Selected countryName: ").append(countryName).append(
                ", countryCode: ").append(countryCode).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}

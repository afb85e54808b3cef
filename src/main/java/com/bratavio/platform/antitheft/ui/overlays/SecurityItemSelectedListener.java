/*
 * Keeps the password row of ConfigureWifiOverlay in step with the security spinner: position 0
 * hides the label and field, positions 1 and 2 show them and move focus to the field.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.view.View;
import android.widget.AdapterView;

class SecurityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ConfigureWifiOverlay owner;

    SecurityItemSelectedListener(ConfigureWifiOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            owner.passwordLabel.setVisibility(View.GONE);
            owner.passwordField.setVisibility(View.GONE);
        } else if (position == 1 || position == 2) {
            owner.passwordLabel.setVisibility(View.VISIBLE);
            owner.passwordField.setVisibility(View.VISIBLE);
            owner.passwordField.requestFocus();
        }
    }

    /**
     * Clearing the selection changes nothing, so the password row keeps its last state.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

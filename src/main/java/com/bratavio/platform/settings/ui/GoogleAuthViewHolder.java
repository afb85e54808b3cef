/*
 * Binds a sign-in row made of a choice spinner, a password field and a login button, all wired to
 * the handlers held by a FormFieldItem. Only the login button follows setEnabled, and setClickable
 * has no effect.
 */
package com.bratavio.platform.settings.ui;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.ViewIds;

public class GoogleAuthViewHolder extends SettingViewHolder {
    public Spinner authSpinner;
    public EditText passwordEdit;
    public Button loginButton;
    private TextWatcher boundWatcher;

    public GoogleAuthViewHolder(View v) {
        super(v);
        loginButton = (Button) v.findViewById(ViewIds.btnLogin);
        authSpinner = (Spinner) v.findViewById(ViewIds.spGoogleAuth);
        passwordEdit = (EditText) v.findViewById(ViewIds.etGoogleAuthPassword);
    }

    @Override
    public void bind(SettingsItem item, final View.OnClickListener clickListener) {
        final FormFieldItem settingsItem = (FormFieldItem) item;

        authSpinner.setAdapter(settingsItem.adapter);
        authSpinner.setOnItemSelectedListener(settingsItem.itemSelectedListener);
        // The item's inputType is used as the spinner position to select.
        authSpinner.setSelection(settingsItem.inputType);

        // Removing the watcher from the previous bind stops a recycled field from calling the
        // handlers of several items at once.
        if (boundWatcher != null) {
            passwordEdit.removeTextChangedListener(boundWatcher);
        }
        // Clearing happens while no watcher is attached, so it notifies neither the old item nor
        // the new one.
        passwordEdit.setText("");
        passwordEdit.addTextChangedListener(settingsItem.textWatcher);
        boundWatcher = settingsItem.textWatcher;
        passwordEdit.setOnEditorActionListener(settingsItem.editorActionListener);

        itemView.setTag(this);


        loginButton.setEnabled(true);
        loginButton.setOnClickListener(settingsItem.clickListener);
        loginButton.setTag(this);
        loginButton.setClickable(true);
    }

    @Override
    public void setEnabled(boolean state) {
        loginButton.setEnabled(state);
    }

    @Override
    public void setClickable(boolean state) {

    }

}

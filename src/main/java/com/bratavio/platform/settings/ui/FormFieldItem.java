/*
 * Carries the adapter, listeners, text and input type for a form-field settings row, reported as
 * layout type 10. It only stores these objects and attaches nothing to views itself.
 */
package com.bratavio.platform.settings.ui;

import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratavio.platform.settings.SettingsItem;

public class FormFieldItem extends SettingsItem {

    public String text;
    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public View.OnClickListener clickListener;
    public ArrayAdapter<String> adapter;
    public TextView.OnEditorActionListener editorActionListener;
    /**
     * The constructor sets neither inputType nor text, so they stay TYPE_NULL and null until a
     * caller assigns the public fields directly.
     */
    public int inputType = InputType.TYPE_NULL;
    public TextWatcher textWatcher;

    public FormFieldItem(int id,
                         ArrayAdapter<String> itemAdapter,
                         AdapterView.OnItemSelectedListener itemSelectedListener,
                         View.OnClickListener clickListener,
                         TextWatcher textWatcher,
                         TextView.OnEditorActionListener editorActionListener) {
        // Only the id reaches the base item; unlike the other items in this package, no title or
        // subtitle is passed.
        super(id);
        this.adapter = itemAdapter;
        this.itemSelectedListener = itemSelectedListener;
        this.clickListener = clickListener;
        this.textWatcher = textWatcher;
        this.editorActionListener = editorActionListener;
    }

    @Override
    public int getLayoutType() {
        return 10;
    }

}

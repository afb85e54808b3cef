/*
 * A StringSettingItem with layout type 16 that backs a dropdown: it holds an adapter over the
 * given entries, the chosen index and a selection listener.
 */
package com.bratavio.platform.settings;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.ViewIds;

public class SpinnerItemData extends StringSettingItem {
    public ArrayAdapter<String> adapter;
    public int selection;
    AdapterView.OnItemSelectedListener selectionListener;

    @Override
    public int getLayoutType() {
        return 16;
    }

    public SpinnerItemData(int type, String title, String summary, String[] entries, int selection, AdapterView.OnItemSelectedListener selectListener, boolean enabled) {
        super(type, title, summary, enabled);


        this.selection = 0;
        // Built on the application context, with the same single-text layout serving both the
        // closed spinner and its dropdown rows.
        adapter = new SpinnerSettingAdapter(ApplicationManager.getInstance().getContext(), LayoutRes.dropdown_item_single_text_temp, ViewIds.tvTitle, entries);
        adapter.setDropDownViewResource(LayoutRes.dropdown_item_single_text_temp);
        this.selection = selection;
        selectionListener = selectListener;
    }
}

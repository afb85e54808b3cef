/*
 * Builds view holders for the detail settings list: types 7 to 10 each get a row layout and
 * holder, and any other type goes to the base settings adapter.
 */
package com.bratavio.platform.settings.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.settings.LayoutIds;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;

public class DetailSettingsAdapter extends SettingsListAdapter {
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSettingViewHolder(parent, viewType);
    }

    public SettingViewHolder createSettingViewHolder(ViewGroup parent, int viewType) {
        SettingViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each branch inflates with attachToRoot false because RecyclerView adds the row to its
        // parent itself.
        switch (viewType) {
            // The DoubleTextButtonViewHolder made here casts its bound item to TextButtonItem, so
            // only such items can use view type 7.
            case 7:
                View viewTextButton = inflater.inflate(LayoutIds.list_item_four_text_button, parent, false);
                viewHolder = new DoubleTextButtonViewHolder(viewTextButton);
                break;

            case 8:
                View viewTextArrow = inflater.inflate(LayoutIds.gs_list_item_single_text_arrow, parent, false);
                viewHolder = new IconArrowViewHolder(viewTextArrow);
                break;

            case 9:
                View viewTextColored = inflater.inflate(LayoutIds.list_item_double_text_coloured, parent, false);
                viewHolder = new TextColorViewHolder(viewTextColored);
                break;

            case 10:
                View viewTextButton1 = inflater.inflate(LayoutIds.list_item_string_button, parent, false);
                viewHolder = new CallButtonViewHolder(viewTextButton1);
                break;

            default:
                // super reaches the base adapter's method, not this override, so there is no
                // recursion.
                viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    /**
     * Keeps removing the item whose id matches the argument until hasItemWithId reports none,
     * clearing duplicates too; nothing happens when none match.
     */
    public void removeAllAt(int position) {

        while (hasItemWithId(position)) {
            removeItemById(position);
        }
    }
}

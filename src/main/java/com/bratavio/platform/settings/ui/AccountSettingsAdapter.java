/*
 * Builds view holders for the account settings list: view types 7 to 10 each get their own row
 * layout and holder class, and every other type is left to the base settings adapter.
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

public class AccountSettingsAdapter extends SettingsListAdapter {
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSettingViewHolder(parent, viewType);
    }

    /**
     * Each case inflates its layout with attachToRoot false, since the RecyclerView attaches the
     * row itself; the new holder then wraps that view.
     */
    public SettingViewHolder createSettingViewHolder(ViewGroup parent, int viewType) {
        SettingViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 7:
                View singleTextArrowView = inflater.inflate(LayoutIds.gs_list_item_single_text_arrow, parent, false);
                viewHolder = new ArrowViewHolder2(singleTextArrowView);
                break;

            case 8:
                View view = inflater.inflate(LayoutIds.gs_list_item_double_text_arrow, parent, false);
                viewHolder = new ArrowViewHolder(view);
                break;

            case 9:
                View smsButtonView = inflater.inflate(LayoutIds.gs_list_item_double_text_button, parent, false);
                viewHolder = new SmsButtonViewHolder(smsButtonView);
                break;

            case 10:
                View googleAuthView = inflater.inflate(LayoutIds.gs_list_item_google_auth, parent, false);
                viewHolder = new GoogleAuthViewHolder(googleAuthView);
                break;

            default:
                // Calling super reaches the base adapter's method, not this class's override, so
                // this does not recurse.
                viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    /**
     * Removes, one per pass, every item whose id equals the argument, stopping once hasItemWithId
     * finds none; with no match it removes nothing.
     */
    public void removeAllAt(int position) {

        while (hasItemWithId(position)) {
            removeItemById(position);
        }
    }

}

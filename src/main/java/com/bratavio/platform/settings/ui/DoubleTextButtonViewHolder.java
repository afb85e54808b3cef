/*
 * Binds a row that shows availability text, a mobile text and a call button. Data comes from a
 * TextButtonItem: when available, the status turns green and the button is live; otherwise it
 * turns red and the button is inert. Changing clickability swaps the style of the mobile text.
 */
package com.bratavio.platform.settings.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.platform.settings.DescriptionViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.StyleIds;
import com.bratavio.platform.settings.ViewIds;

@SuppressWarnings("SingleStatementInBlock")
public class DoubleTextButtonViewHolder extends DescriptionViewHolder {
    public final Button callButton;
    public TextView availableText;
    public TextView mobileText;

    public DoubleTextButtonViewHolder(View v) {
        super(v);
        callButton = (Button) v.findViewById(ViewIds.btnCall);
        availableText = (TextView) v.findViewById(ViewIds.tvAvailable);
        mobileText = (TextView) v.findViewById(ViewIds.tvMobile);
    }

    @Override
    public void bind(SettingsItem item, final View.OnClickListener clickListener) {
        super.bind(item, clickListener);

        // Any other item type throws ClassCastException here, after the parent has already bound
        // it.
        final TextButtonItem textButtonItem = (TextButtonItem) item;
        availableText.setText(textButtonItem.availableText);
        mobileText.setText(textButtonItem.mobileText);

        if (textButtonItem.available) {
            availableText.setTextColor(Color.GREEN);
            callButton.setEnabled(true);
            callButton.setOnClickListener(clickListener);
            // The tag lets the shared click listener recover this holder.
            callButton.setTag(this);
            callButton.setClickable(true);

        } else {
            availableText.setTextColor(Color.RED);
            callButton.setEnabled(false);
            // The listener and tag are cleared, not just disabled, so a recycled holder keeps no
            // handler from an earlier available row.
            callButton.setOnClickListener(null);
            callButton.setTag(null);
            callButton.setClickable(false);

        }
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        callButton.setEnabled(state);
    }

    @Override
    public void setClickable(boolean state) {
        super.setClickable(state);
        if (state)
            mobileText.setTextAppearance(mobileText.getContext(), StyleIds.QhWidget_TextAppearance_Title2);
        else
            mobileText.setTextAppearance(mobileText.getContext(), StyleIds.QhWidget_TextAppearance_Title1);
    }
}

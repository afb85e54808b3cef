/*
 * Binds a settings row that pairs the text handled by TextItemViewHolder with a compound button,
 * keeping the button's checked, clickable and enabled state in step with the bound item and the
 * row.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.CompoundButton;

import com.bratavio.platform.ui.ViewIds;

public class CompoundButtonHolder extends TextItemViewHolder
{
    public final CompoundButton checkBox;

    public CompoundButtonHolder(View paramView)
    {
        super(paramView);
        // The row view must contain a CompoundButton under ViewIds.cbSelected, since every bind
        // and setEnabled call uses this field.
        this.checkBox = ((CompoundButton)paramView.findViewById(ViewIds.cbSelected));
    }

    @Override
    public void bind(SettingsItem paramSettingsItem, View.OnClickListener paramOnClickListener)
    {
        super.bind(paramSettingsItem, paramOnClickListener);
        this.checkBox.setChecked(((ToggleItem)paramSettingsItem).flagged);
        if ((paramSettingsItem instanceof ToggleItem))
        {
            // A pending item gets a button with its own click handling, tagged with this holder,
            // so the listener can read the row from the clicked view; otherwise the button mirrors
            // the row's pressed look and takes no clicks of its own.
            if (((ToggleItem)paramSettingsItem).pending)
            {
                this.checkBox.setDuplicateParentStateEnabled(false);
                this.checkBox.setTag(this);
                this.checkBox.setOnClickListener(paramOnClickListener);
                this.checkBox.setClickable(true);
            }
            else
            {
                this.checkBox.setDuplicateParentStateEnabled(true);
                this.checkBox.setTag(null);
                this.checkBox.setOnClickListener(null);
                this.checkBox.setClickable(false);
            }
        }
    }

    @Override
    public void setEnabled(boolean paramBoolean)
    {
        super.setEnabled(paramBoolean);
        // The button is disabled together with the row, so a disabled row cannot be toggled
        // through it.
        this.checkBox.setEnabled(paramBoolean);
    }
}

/*
 * Holder for rows with a title and a description line; it adds the description view to what
 * TextItemViewHolder already binds and enables.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.ui.ViewIds;

public class DoubleTextHolder extends TextItemViewHolder {
   public final TextView descriptionView;

   @Override
   public void bind(SettingsItem item, View.OnClickListener listener) {
      super.bind(item, listener);
      // The item must be a SpannableTextItem, or this cast throws ClassCastException.
      SpannableTextItem textItem = (SpannableTextItem) item;
      this.descriptionView.setText(textItem.spannedText);
   }

   public DoubleTextHolder(View view) {
      super(view);
      this.descriptionView = (TextView) view.findViewById(ViewIds.tvDescription);
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.descriptionView.setEnabled(enabled);
   }
}

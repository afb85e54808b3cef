/*
 * Shows the contacts chosen in GetFreeExtensionFragment as RecyclerView rows, each with a caption,
 * its phone numbers, a contact picture and a remove button. onCreateViewHolder inflates a row and
 * fills an ImageRowHolder, and onBindViewHolder fills it from the contacts list. A picture comes
 * from the fragment's cache or, failing that, from a ContactIconLoader started for the row. A tap
 * on the remove button deletes that index from the fragment and from the list, then refreshes the
 * rows and the fragment's buttons.
 */
package com.bratavio.platform.license.ui.registration;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.ui.viewholders.ImageRowHolder;
import com.bratavio.platform.license.DrawableResources;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

class ContactAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    int selectedPosition;
    final GetFreeExtensionFragment fragment;
    /**
     * Backing list: row i shows contacts.get(i), and removeContact drops the same index here and
     * in the fragment.
     */
    ArrayList<IContact> contacts = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindContact((ImageRowHolder) viewHolder, i);
    }

    public ContactAdapter(GetFreeExtensionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holder fields are filled from the ids as written: subtitle holds tvTitle, title holds
     * tvDescription, icon holds the btnClose view and arrow holds the ivIcon view, and bindContact
     * relies on this mapping.
     */
    public ImageRowHolder createRowHolder(final ViewGroup parent, final int viewType) {
        final View rowView = LayoutInflater.from(fragment.getActivity()).inflate(LayoutResources.list_item_icon_double_text_close_btn, parent, false);
        final ImageRowHolder holder = new ImageRowHolder(rowView);

        holder.subtitle = (TextView) rowView.findViewById(ViewIds.tvTitle);
        holder.title = (TextView) rowView.findViewById(ViewIds.tvDescription);
        holder.icon = (ImageView) rowView.findViewById(ViewIds.btnClose);
        holder.arrow = (ImageView) rowView.findViewById(ViewIds.ivIcon);
        return holder;
    }

    public void bindContact(final ImageRowHolder holder, final int position) {
        IContact contact = contacts.get(position);
        String contactName = contact.getName();
        String contactLable = contact.getLabel();

        IPhoneNumber[] contactNumbers = contact.getNumbers();
        String title = "";
        // With a name or a label, subtitle shows the label, or the no-name string when the label
        // is empty even if a name exists, and title lists every number. With neither, subtitle
        // shows only the first number and title is hidden.
        if (!TextUtils.isEmpty(contactName) || !TextUtils.isEmpty(contactLable)) {
            title = contactLable;
            if (TextUtils.isEmpty(contactLable)) {
                title = ResourceUtils.getString(StringResources.phone_msg_at_no_name_contacts);
            }
            holder.subtitle.setText(title);
            holder.title.setVisibility(View.VISIBLE);
            String no = "";
            if (contactNumbers.length > 0) {
                //set first one is in first line
                no = contactNumbers[0].getNumber();
            }
            // Numbers {"111","222"} give title text "111\n222"; a contact with no numbers gets
            // empty text.
            holder.title.setText(no);
            //now set all numbers to description with \n
            for (int i = 1; i < contactNumbers.length; i++) {
                holder.title.append("\n");
                holder.title.append(contactNumbers[i].getNumber());
            }

        } else {

            if (contactNumbers.length > 0) {
                //set first one is in first line
                title = contactNumbers[0].getNumber();
            }
            holder.subtitle.setText(title);
            holder.title.setVisibility(View.GONE);
        }
        // Pictures are looked up by contact name. On a cache miss a placeholder shows while a
        // ContactIconLoader runs, and the view's tag holds that loader, or null when the cached
        // drawable was used.
        Drawable bitmap = fragment.getCachedImage(contactName);
        if (bitmap != null) {
            holder.arrow.setImageDrawable(bitmap);
            holder.arrow.setTag(null);
        } else {
            holder.arrow.setImageResource(DrawableResources.ic_contact_black);
            final ContactIconLoader iconLoader = new ContactIconLoader(fragment, holder.arrow);
            iconLoader.execute(contactName);
            holder.arrow.setTag(iconLoader);

        }
        // The close button's tag carries the holder for onClick, and enabling it here undoes the
        // disable from onClick when a holder is reused.
        holder.itemView.setClickable(false);
        holder.itemView.setFocusableInTouchMode(false);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setTag(holder);
        holder.icon.setOnClickListener(this);
        holder.icon.setClickable(true);
        holder.icon.setEnabled(true);


    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ViewIds.btnClose) {
            AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringResources.gs_analytics_extend_license_delete_contact_click), null);
            final ImageRowHolder holder = (ImageRowHolder) view.getTag();
            selectedPosition = holder.getPosition();
            LogHelper.log("REGISTRATION", 1, "position: "+selectedPosition);
            view.setEnabled(false);
            removeContact(selectedPosition);
        }


    }

    private void removeContact(int selectedPosition) {
        // The bounds check skips stale positions, such as the -1 RecyclerView reports for a holder
        // no longer in the list.
        if (selectedPosition >= 0 && selectedPosition < contacts.size()) {
            fragment.removeContact(selectedPosition);
            contacts.remove(selectedPosition);
            fragment.contactAdapter.notifyItemRemoved(selectedPosition);
            // When one contact remains, row 0 is rebound as well.
            if (contacts.size() == 1) {
                fragment.contactAdapter.notifyItemChanged(0);

            }
            fragment.updateButtons();

        }
    }

}

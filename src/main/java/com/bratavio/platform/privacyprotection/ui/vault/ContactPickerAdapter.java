/*
 * Shows device contacts as checkable rows and keeps the fragment's selected list in step with
 * taps. Binding sets each checkbox from the contact's selected flag and fills the icon from the
 * fragment's drawable cache or, on a miss, from a ContactPhotoLoaderTask. A click toggles the
 * flag, adds or removes the contact in fragment.contacts subject to the private contact limit, and
 * then asks the fragment to update its Add button.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.platform.phone.ContactsListItem;
import com.bratavio.platform.privacyprotection.Drawables;
import com.bratavio.platform.privacyprotection.Layouts;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.callblockui.ui.viewholders.CheckableHolder;

import java.util.ArrayList;

class ContactPickerAdapter extends RecyclerView.Adapter<CheckableHolder> implements View.OnClickListener {


    /**
     * Holds every row to display; which rows are chosen lives in each item's selected flag and in
     * fragment.contacts, not here.
     */
    ArrayList<ContactsListItem> contacts = new ArrayList<ContactsListItem>();
    final AddContactsFragment fragment;

    ContactPickerAdapter(final AddContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CheckableHolder onCreateViewHolder(ViewGroup parent, int position) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(Layouts.list_item_checkbox_icon_double_text, parent, false);

        final CheckableHolder holder = new CheckableHolder(view);
        holder.subtitle =  (TextView) view.findViewById(ViewIds.tvTitle);
        holder.title =  (TextView) view.findViewById(ViewIds.tvDescription);
        holder.checkbox = (CheckBox) view.findViewById(ViewIds.cbSelected);
        // The field named arrow holds the contact icon view.
        holder.arrow = (ImageView) view.findViewById(ViewIds.ivIcon);

        return holder;
    }

    @Override
    public void onBindViewHolder(CheckableHolder holder, int position) {
        final ContactsListItem contact = contacts.get(position);

        holder.subtitle.setText(contact.getDisplayName());
        holder.title.setText(contact.getPhoneNumber());
        holder.checkbox.setChecked(contact.isSelected());

        // Contact image; a pending photo task is kept in the icon's tag
        if (holder.arrow.getTag() != null)
            ((ContactPhotoLoaderTask) holder.arrow.getTag()).cancel(true);

        // The same value used as the cache key is passed to the loader task, which caches under
        // it, so a later bind of the contact hits the cache.
        Drawable drawable = fragment.getCachedDrawable(contact.getEmail());
        if (drawable != null) {
            holder.arrow.setImageDrawable(drawable);
            // Clearing the tag on a cache hit leaves a later rebind with no task to cancel.
            holder.arrow.setTag(null);
        } else {
            holder.arrow.setImageResource(Drawables.ic_contact_black);
            ContactPhotoLoaderTask contactPhotoLoaderTask = new ContactPhotoLoaderTask(fragment, holder.arrow);
            contactPhotoLoaderTask.execute(contact.getEmail());
            holder.arrow.setTag(contactPhotoLoaderTask);
        }

        holder.itemView.setOnClickListener(this);
        // The holder is stored on the row view so onClick can reach it, and this one adapter is
        // the click listener for every row.
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onClick(View v) {
        final CheckableHolder holder = (CheckableHolder) v.getTag();
        // getAdapterPosition gives the row's position at click time, which can differ from the
        // position it was bound with.
        final int position = holder.getAdapterPosition();
        ContactsListItem contact = contacts.get(position);

        if (contact.isSelected()) {
            int index = fragment.indexOfContact(contact);
            if (-1 != index && index <= fragment.contacts.size()) {
                fragment.contacts.remove(index);
            }
            contact.setSelected(false);
        } else {
            // The limit is checked only when selecting, against the current selection size, so
            // deselecting is never blocked.
            if (PrivacyProtectionHelper.isPrivateContactLimitReached(fragment.contacts.size())) {
                UiUtils.makeToast(String.format(fragment.getString(StringRes.error_pp_private_contact_max_limit_reached), 50), Toast.LENGTH_SHORT);
                return;
            }
            contact.setSelected(true);
            fragment.contacts.add(contact);
        }
        // The checkbox is set from the updated flag so it matches the new selection state.
        holder.checkbox.setChecked(contact.isSelected());
        fragment.toggleAddButtonState();
    }
}

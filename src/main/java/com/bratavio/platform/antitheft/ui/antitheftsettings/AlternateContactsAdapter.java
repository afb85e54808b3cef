/*
 * Shows the alternate contacts in a RecyclerView and lets the user remove one. Each row shows the
 * contact's label or a placeholder name above all of its phone numbers, or only the first number
 * when name and label are both empty. The photo comes from the fragment's cache, or a
 * ContactPhotoTask loads it in the background. Tapping a row's close button records the row in
 * clickedPosition and opens a confirmation dialog whose button listeners receive this adapter.
 * removeContact then updates the fragment's contact manager, this list, the fragment's
 * contactAdapter and the add button.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.ui.dialog.RemoveAlternateContactDialog;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.ImageRowHolder;

import java.util.ArrayList;

/**
 * Adapter for the alternate contacts list
 */
class AlternateContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    /**
     * Owning fragment, which supplies the context, photo cache, contact manager, dialog display
     * and the adapter that removal notifies.
     */
    final AddAlternateContactFragment fragment;
    /**
     * Backing rows for getItemCount and bindItem, filled from outside this class; removeContact
     * keeps it aligned with the contact manager by index.
     */
    ArrayList<IContact> contacts = new ArrayList<IContact>();

    /**
     * Row whose close button was tapped last, set in onClick before the confirmation dialog is
     * shown.
     */
    int clickedPosition;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        return createHolder(viewGroup, itemViewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ImageRowHolder) viewHolder, i);
    }

    public AlternateContactsAdapter(AddAlternateContactFragment addAlternateContactFragment)
    {
        super();
        fragment = addAlternateContactFragment;
    }

    @Override
    public int getItemCount()
    {
        return contacts.size();
    }

    public ImageRowHolder createHolder(ViewGroup parent, int type)
    {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View layout = LayoutInflater.from(fragment.getContext()).inflate(AntiTheftLayouts.list_item_icon_double_text_close_btn, parent, false);
        ImageRowHolder ret = new ImageRowHolder(layout);

        ret.subtitle = (TextView) layout.findViewById(AntitheftViewIds.tvTitle);
        ret.description = (TextView) layout.findViewById(AntitheftViewIds.tvDescription);
        // The layout's close button is stored as the holder's icon, and the contact photo as its
        // image.
        ret.icon = (ImageView) layout.findViewById(AntitheftViewIds.btnClose);
        ret.image = (ImageView) layout.findViewById(AntitheftViewIds.ivIcon);

        return ret;
    }

    public void bindItem(ImageRowHolder holder, int i)
    {
        // i must be a valid index into contacts.
        IContact contact = contacts.get(i);

        String name = contact.getName();
        String label = contact.getLabel();
        IPhoneNumber[] numbers = contact.getNumbers();

        // Example: name "", label "" and numbers ["555"] gives subtitle "555" and a hidden
        // description; with no numbers at all the subtitle gets the empty label.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(label))
        { // Contact number open
            String number = numbers.length > 0 ? numbers[0].getNumber() : label;
            holder.subtitle.setText(number);

            holder.description.setVisibility(View.GONE);
        }
        else
        { // Contact name open
            if (TextUtils.isEmpty(label))
            { // No label: use the placeholder name from resources
                label = ResourceUtils.getString(AntiTheftStrings.phone_msg_at_alternate_contacts_no_name);
            }

            holder.subtitle.setText(label);
            holder.description.setVisibility(View.VISIBLE);

            // Example: numbers ["111", "222"] gives the description "111\n222"; with no numbers it
            // is empty but still visible.
            String number = numbers.length > 0 ? numbers[0].getNumber() : "";
            holder.description.setText(number);
            for (int j = 1; j < numbers.length; j++)
            {
                holder.description.append("\n");
                holder.description.append(numbers[j].getNumber());
            }
        }

        // Image Open
        Drawable photo = fragment.getCachedDrawable(name);
        if (photo != null)
        { // Contact with cached image
            holder.image.setImageDrawable(photo);
            // The tag holds the loading task while a load is pending and is cleared when the
            // cached photo is used.
            holder.image.setTag(null);
        }
        else // If have no cached image, load it
        {
            // The default icon shows until the task supplies the photo, and it replaces any photo
            // left from a recycled row.
            holder.image.setImageResource(AntiTheftDrawables.ic_contact_black);
            ContactPhotoTask task = new ContactPhotoTask(fragment, holder.image);
            task.execute(new String[] { name });
            holder.image.setTag(task);
        }

        // The close button shows only while the manager holds more than one contact, so the last
        // contact cannot be removed from the list.
        holder.icon.setVisibility(fragment.contactManager.getContacts().size() > 1 ? View.VISIBLE : View.GONE);
        // The holder is kept on the button so onClick can find the row's current position.
        holder.icon.setTag(holder);
        holder.icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == AntitheftViewIds.btnClose) 
        {
            // getPosition gives the holder's position at the time of the tap.
            clickedPosition = ((ImageRowHolder) view.getTag()).getPosition();

            RemoveAlternateContactDialog dialog = new RemoveAlternateContactDialog();
            dialog.setPositiveButton(AntiTheftStrings.phone_btn_ok, new DialogListener(this));
            dialog.setNegativeButton(ResourceUtils.getString(AntiTheftStrings.btn_cancel), new ConfirmDialogCallback(this));
            fragment.showDialog(dialog, null);
        }
    }

    /**
     * Removing the selected contact.
     */
    final void removeContact(int position)
    {
        // Removal is refused while the manager holds one contact or none, matching the hidden
        // close button.
        if (fragment.contactManager.getContacts().size() <= 1) 
        {
            return;
        }

        // The contact is removed from the manager first, then from this list, at the same index.
        fragment.contactManager.removeContact(contacts.get(position), 0);
        contacts.remove(position);
        
        fragment.contactAdapter.notifyItemRemoved(position);

        // If one contact is left, entry 0 of contactAdapter is refreshed, e.g.
        // going from two contacts to one rebinds the remaining entry.
        if (contacts.size() == 1)
        {
            // With one contact left, rebinding row 0 lets bindItem hide its close button.
            fragment.contactAdapter.notifyItemChanged(0);
        }

        GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", fragment.getString(AntiTheftStrings.ga_at_event_alternate_contact_removed), null);
        // After a removal, the add button is enabled or disabled according to the manager's
        // canAddContact.
        fragment.setAddButtonEnabled(fragment.contactManager.canAddContact());
    }
}

/*
 * Binds a contact list supplied by CustomizeBlockScreenFragment into rows with a photo, a title
 * and a description. Display follows the alternate-contacts rules: a label or placeholder name
 * above all the numbers, or only the first number. Photos come from the fragment's getCachedImage,
 * or a ContactPhotoLoader fetches them in the background. Each bind also increments the fragment's
 * selectedPosition. Rows register this adapter as their click listener.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.content.Context;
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
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.CheckableHolder;

import java.util.ArrayList;

/**
 * List adapter
 * 
 */
class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener // Contact Adapter
{
    final CustomizeBlockScreenFragment fragment;
    private Context context;
    /**
     * Holds the list passed to the constructor, so changes the caller makes to it show up after
     * the next notify; a null list makes getItemCount throw.
     */
    ArrayList<IContact> contacts = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        return createHolder(viewGroup, itemViewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((CheckableHolder) viewHolder, i);
    }

    public ContactListAdapter(CustomizeBlockScreenFragment fragment, Context context, ArrayList contactList) 
    {
        super();
        this.fragment = fragment;
        this.context = context;
        this.contacts = contactList;
    }

    public IContact getContact(int position)
    {
        return contacts.get(position);
    }

    @Override
    public int getItemCount()
    {
        return contacts.size();
    }

    public CheckableHolder createHolder(ViewGroup parent, int type)
    {
        // Inflated from the parent's context rather than the stored one, with attachToRoot false
        // because RecyclerView attaches the view.
        View layout = LayoutInflater.from(parent.getContext()).inflate(AntiTheftLayouts.list_item_icon_double_text, parent, false);
        CheckableHolder ret = new CheckableHolder(layout);
        ret.subtitle = (TextView) layout.findViewById(AntitheftViewIds.tvTitle);
        ret.description = (TextView) layout.findViewById(AntitheftViewIds.tvDescription);
        ret.icon = (ImageView) layout.findViewById(AntitheftViewIds.ivIcon);
        return ret;
    }
    
    public void bindItem(CheckableHolder holder, int i) 
    {
        IContact contact = getContact(i);

        String name = contact.getName();
        String label = contact.getLabel();
        IPhoneNumber[] numbers = contact.getNumbers();

        // An empty label is replaced with the placeholder before the branch below, so that branch
        // tests the substituted label.
        if (TextUtils.isEmpty(label)) 
        { // Contact name open empty then set text from resource file
            label = ResourceUtils.getString(AntiTheftStrings.phone_msg_at_alternate_contacts_no_name);
        }

        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(label)) 
        { // Contact number open
            String number = numbers.length > 0 ? numbers[0].getNumber() : label;
            holder.subtitle.setText(number);

            holder.description.setVisibility(View.GONE);
        } 
        else // Contact name open 
        { 
            holder.subtitle.setText(label);
            holder.description.setVisibility(View.VISIBLE);

            // Example: numbers ["111", "222", "333"] give the description "111\n222\n333"; with no
            // numbers it is empty but visible.
            String number = numbers.length > 0 ? numbers[0].getNumber() : "";
            holder.description.setText(number);
            
            for (int j = 1; j < numbers.length; j++)
            {
                holder.description.append("\n");
                holder.description.append(numbers[j].getNumber());
            }
        }

        // Incremented on every bind, so rebinds and recycled rows count as well as first showings.
        fragment.selectedPosition++;

        // Lookup is keyed by contact name, the same key passed to the loader.
        Drawable photo = fragment.getCachedImage(name);
        if (photo != null) // Contact with cached image 
        {
            holder.icon.setImageDrawable(photo);
            holder.icon.setTag(null);
        } 
        else // If have no cached image, load it
        {
            // The default icon replaces any photo left on a recycled row until the loader supplies
            // this contact's photo.
            holder.icon.setImageResource(AntiTheftDrawables.ic_contact_black);
            ContactPhotoLoader task = new ContactPhotoLoader(fragment, holder.icon);
            task.execute(name);
            // The tag holds the pending loader and is set to null when a cached photo is used.
            holder.icon.setTag(task);
        }
        
        // The holder is attached to the row view so a click handler could reach it from the view.
        holder.itemView.setTag(holder);

        holder.itemView.setOnClickListener(this);
    }

    
    /**
     * Clicks on rows take no action.
     */
    @Override
    public void onClick(View view) 
    {
        // Clicks are not handled here
    }
}

/*
 * Shows the overlay's contact entries as rows with a title, a description and a call button, and
 * turns a click on a row or its button into a call. The row count comes from items, while the text
 * shown and the click target are read from the overlay's mAlBlockContactList at the same position,
 * so both lists must match in length and order. A click is acted on only while the overlay allows
 * it, and the SOS entry opens the emergency dialer instead of a contact call.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.callblockui.ui.viewholders.ImageRowHolder;

import java.util.List;

@SuppressWarnings("unchecked")
class DoubleTextCloseAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
    List<OverlayMessage> items = null;
    final PhoneAtFullScreenBlockOverlay overlay;
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ImageRowHolder) holder, position);
    }
    
    public DoubleTextCloseAdapter(PhoneAtFullScreenBlockOverlay overlay,List items)
    {
        this.overlay = overlay;
        this.items = items;
    }
    
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    
    public ImageRowHolder createItemHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because the RecyclerView adds the row to its parent
        // itself.
        View llTextRow = LayoutInflater.from( parent.getContext()).inflate(AntiTheftLayouts.list_item_double_text_close_btn, parent, false);

        ImageRowHolder textRowHolder = new ImageRowHolder(llTextRow);

        textRowHolder.title = (TextView)llTextRow.findViewById(AntitheftViewIds.tvTitle);
        textRowHolder.description = (TextView)llTextRow.findViewById(AntitheftViewIds.tvDescription);
        textRowHolder.closeButton = (ImageView)llTextRow.findViewById(AntitheftViewIds.btnClose);        
        
        return textRowHolder;
    }
    
    
    public void bindItem(ImageRowHolder holder, int position)
    {
        final OverlayMessage item = items.get(position);
        // Throws if mAlBlockContactList is shorter than items, since position ranges over
        // items.size().
        String number = ((OverlayMessage) overlay.mAlBlockContactList.get(position)).getMessage();
        // A blank message hides the title view entirely with GONE, so the row shows only the
        // description.
        if(!StringUtils.isBlank(number))
        {            
            holder.title.setText(number);        
            holder.title.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.title.setVisibility(View.GONE);
        }
        holder.description.setText(((OverlayMessage) overlay.mAlBlockContactList.get(position)).getTitle());
        
        holder.closeButton.setImageResource(AntiTheftDrawables.ic_call);
        

        // Both views carry the holder as their tag, so the shared click handler can find the row's
        // position from whichever one was tapped.
        holder.itemView.setTag(holder);
        holder.closeButton.setTag(holder);        
  
        holder.itemView.setOnClickListener(this);
        holder.closeButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) 
    {
              
        final ImageRowHolder holder = (ImageRowHolder)v.getTag();
        
        // Clicks are ignored while the overlay is blocked, unless the SIM has changed, and in
        // every case once the overlay is finishing.
        if ((!overlay.isBlocked() || AntitheftSettings.getInstance().isSimChanged()) && !overlay.isFinishing())
        {
                    
            // With the block screen active, a toast is shown instead of placing any call.
            if (AntitheftController.getBlockScreenActive())
            {
                UiUtils.showSuccessToast(overlay.getString(AntiTheftStrings.phone_lbl_no_action_demo), 1);
            }
            else
            {
                String contact = ((OverlayMessage) overlay.mAlBlockContactList.get(holder.getAdapterPosition())).getTitle();
                
                // The description text, not the message, is what is matched against the SOS label
                // and passed to callContact.
                if(contact.equals(overlay.getString(AntiTheftStrings.phone_lbl_blocked_screen_sos_entry)))
                {
                    overlay.callEmergencyDialer();
                }
                else
                {
                    overlay.callContact(contact);
                }
            }
        }
    }
}

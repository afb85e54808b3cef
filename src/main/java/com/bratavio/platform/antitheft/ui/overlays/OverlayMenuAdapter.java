/*
 * Lists the options of a ForgotPinOptionsOverlay as single-text rows and opens the matching
 * follow-up overlay when one is tapped. Each row's text view is tagged with its entry's resId, and
 * the click handler switches on that tag: 0 opens a ForgotPasswordOverlay, 1 opens Gmail sign-in
 * or an offline notice, and 2 opens a ForgotPasswordOverlay or the offline notice. The chosen
 * overlays are stored in the owner's fields, and each handled option ends with
 * owner.refreshOptions().
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.callblockui.ui.viewholders.BaseTextHolder;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
class OverlayMenuAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
    ArrayList<OverlayEntry> items = new ArrayList<OverlayEntry>();
    final ForgotPinOptionsOverlay owner;
    // Holds only the view inflated most recently; each new row overwrites it.
    View inflatedView;
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((BaseTextHolder) holder, position);
    }
    
    public OverlayMenuAdapter(ForgotPinOptionsOverlay owner, ArrayList items)
    {
        this.owner = owner;
        this.items = items;
    }
    
    public BaseTextHolder createItemHolder(ViewGroup parent, int viewType)
    {
        inflatedView = LayoutInflater.from( parent.getContext()).inflate(AntiTheftLayouts.list_item_single_text, parent, false);
        
        BaseTextHolder textRowHolder = new BaseTextHolder(inflatedView);
        
        textRowHolder.subtitle = (TextView)inflatedView.findViewById(AntitheftViewIds.tvTitle);
        
        // The listener is attached once per holder; bindItem later replaces the tag, so a recycled
        // row reports its current entry.
        textRowHolder.subtitle.setOnClickListener(this);
        
        return textRowHolder;
    }
    
    public void bindItem(BaseTextHolder holder, int position)
    {
        final OverlayEntry item = items.get(position);
        
        holder.subtitle.setText(item.label);
        holder.subtitle.setTag(item.resId);
        
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onClick(View v)
    {        
        // The tag is the resId stored in bindItem, so the option is chosen by the entry's resId,
        // not by its position in the list.
        int optionResId = (Integer)v.getTag();
        // Holds the NetworkUtils.isConnected result for the app context; options 1 and 2 branch on
        // it.
        boolean isWifiConnected = NetworkUtils.isConnected(ApplicationManager.getAppContext());
        
        switch(optionResId)
        {
            case 0:
            {
                owner.resetDialog = new ForgotPasswordOverlay();
                owner.resetDialog.configure(0);
                
                owner.refreshOptions();
            }
            break;
            
            case 1:
            {
                // A previous optionsHelper is dismissed before being replaced, and a previous
                // emailHelper is released before being replaced, so only one of each stays active.
                if (isWifiConnected)
                {
                    if(owner.optionsHelper != null)
                    {
                        owner.optionsHelper.dismissOverlay();
                    }
                    
                    owner.optionsHelper = new GmailAuthOverlay();
                    owner.optionsHelper.show();
                }
                else
                {   
                    if(owner.emailHelper != null)
                    {
                        owner.emailHelper.release();
                    }
                    
                    owner.emailHelper = new DlgFrgInternetNotAvailOverlay();
                    owner.emailHelper.setupDialog(1);
                }

                 owner.refreshOptions();
            }
            break;
            
            case 2:
            {
                // Unlike option 0, a ForgotPasswordOverlay is opened here only when connected;
                // otherwise the offline notice is set up with 2.
                if(isWifiConnected)
                {
                    owner.resetDialog = new ForgotPasswordOverlay();
                    owner.resetDialog.configure(2);
                }
                else
                {   
                    owner.emailHelper = new DlgFrgInternetNotAvailOverlay();
                    owner.emailHelper.setupDialog(2);
                }
                
                owner.refreshOptions();
            }
            break;
            
            // Any other resId is ignored and refreshOptions is not called.
            default:
            break;
        }
    }
 
}

/*
 * One row of the share dialog, holding its label, icon, enabled flag and owning dialog.
 */
package com.bratavio.platform.shareapp.ui.shareoptions;

import android.graphics.drawable.Drawable;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class ShareOption extends ConfigFlags {
    
    final ShareAppDialogFragment   owner;
    
    public String label;
    
    public Drawable               icon;
    
    /**
     * The adapter greys the row from this flag; the dialog's click handler shares only when it is
     * true.
     */
    public boolean               enabled;
    
    public ShareOption(ShareAppDialogFragment owner, String label, Drawable icon,
            boolean enabled) {
        this.owner = owner;
        
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
    }
}

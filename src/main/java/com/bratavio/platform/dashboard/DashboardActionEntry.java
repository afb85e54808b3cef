/*
 * Dashboard entry of kind 1 carrying what an action needs: display fields, an Intent, extras, and
 * mutable enabled and checked flags. One constructor fills the resource-id fields and labels, the
 * other fills title, summary and icon name as strings; fields the chosen constructor skips stay 0
 * or null, and checked always starts false.
 */
package com.bratavio.platform.dashboard;

import android.content.Intent;
import android.os.Bundle;

public class DashboardActionEntry extends DashboardEntry {

    private int titleResId;
    private int subtitleResId;
    private int iconResId;
    private int backgroundResId;
    private int type;
    private Intent intent;
    private boolean enabled;
    private boolean checked;    

    @Deprecated
    private String[] legacyLabels;


    /**
     * Package-private, unlike the other fields, so code in this package can read or replace the
     * array directly; only the resource-id constructor sets it.
     */
    String[] labels;
    private Bundle extras;
    private String title;
    private String summary;
    private String iconName;
    /**
     * title, summary and iconName stay null for entries built here.
     */
    public DashboardActionEntry(int type, int titleResId, int subtitleResId,
            int iconResId, int backgroundResId, String[] labels, Intent intent,
            boolean enabled, Bundle extras) {
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
        this.type = type;
        this.intent = intent;
        this.enabled = enabled;
        this.labels = labels;
        this.extras = extras;
        this.checked = false;       
       
    }

    /**
     * titleResId, iconResId and backgroundResId stay 0 and labels null, so those getters return
     * defaults on a string-built entry.
     */
    public DashboardActionEntry(int type, String title, int subtitleResId,
            String summary, String iconName, Intent intent,
            boolean enabled, Bundle extras) {
        this.title = title;
        this.subtitleResId = subtitleResId;
        this.summary = summary;
        this.iconName = iconName;
        this.type = type;
        this.intent = intent;
        this.enabled = enabled;
        this.extras = extras;
        this.checked = false;       
       
    }
    
    @Override
    public int getKind() {

        return 1;
    }

    public int getTitleResId() {
        return titleResId;
    } 

    public int getSubtitleResId() {        
            return subtitleResId;   
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    /**
     * Returns the stored array itself, so a caller changing its elements changes this entry's
     * labels.
     */
    public String[] getLabels() {
        return labels;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int getType() {
        return type;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle(){
    	return this.title;
    	
    }
    public String getIconName() {
    	return this.iconName;
    	
    }
    public String getSummary() {
    	return this.summary;
    	
    }
    
    @Deprecated
    public void setLegacyLabels(String[] labels) {
        this.legacyLabels = labels;
    }
}

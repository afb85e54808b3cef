package com.bratavio.platform.scan.ui.model;

/**
 * One row of a threat list on the antivirus screens and cards. data holds the threat the row
 * shows (an ApplicationThreat or ThreatDetails); index is its position in the source threat list.
 * selected marks the row for an action, expanded shows the ignore option (PUA/adware), checked
 * marks a system app that can only be disabled.
 */
public class ThreatEntry {
    private Object data;
    private int index;
    private boolean selected;
    private boolean expanded;
    private boolean checked;

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

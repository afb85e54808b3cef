/*
 * TextItem with an on/off value and layout type 15, whose equality also compares that value.
 */
package com.bratavio.platform.settings;

public class ToggleItem extends TextItem {
    public boolean flagged;
    /**
     * Starts false in both constructors.
     */
    boolean pending;

    public ToggleItem(int viewType, String title, boolean flagged) {
        super(viewType, title);
        this.pending = false;
        this.flagged = flagged;
    }

    public ToggleItem(int viewType, String title, boolean flagged, boolean enabled) {
        super(viewType, title, enabled);
        this.pending = false;
        this.flagged = flagged;
    }

    @Override
    public int getLayoutType() {
        return 15;
    }

    @Override
    public boolean equals(Object other) {
        boolean same = true;
        if(this != other) {
            // Equal only if the same object, or if super.equals holds, other is a ToggleItem and
            // flagged matches; e.g. two otherwise equal items with flagged true and false are
            // unequal.
            if(super.equals(other) && other instanceof ToggleItem) {
                if(this.flagged != ((ToggleItem)other).flagged) {
                    same = false;
                }
            } else {
                same = false;
            }
        }

        return same;
    }

}

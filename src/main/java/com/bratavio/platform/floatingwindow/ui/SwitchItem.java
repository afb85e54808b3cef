/*
 * Model for one switch row: an id that never changes, plus a state and an icon that are updated in
 * place.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.graphics.drawable.Drawable;

public class SwitchItem {
    public final int id;
    public int state;
    public Drawable icon;

    public SwitchItem(int id) {
        this.id = id;
    }
}

/*
 * Holds a mutable key and value string pair with the UninstallAppListFragment that owns it, built
 * on ConfigFlags through its no-argument constructor.
 */
package com.bratavio.platform.optimization.ui.cards;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class StringPair extends ConfigFlags {
    public String key;
    public String value;
    final UninstallAppListFragment owner;

    public StringPair(UninstallAppListFragment fragment, String aKey, String aValue) {
        super();
        owner = fragment;
        key = aKey;
        value = aValue;
    }
}

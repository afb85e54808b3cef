package com.bratavio.platform.callblockui.ui.viewholders;

/**
 * A new instance starts with enabled false and defaultOn true.
 */
public class ConfigFlags {

    // region Fields

    public boolean enabled = false;
    public boolean defaultOn = true;

    // endregion

    // region Public Methods

    public ConfigFlags setEnabled(final boolean enabled) {
        // Returns this instance so that calls can be chained.
        this.enabled = enabled;

        return this;
    }

    // endregion
}

/*
 * Settings callbacks are connection listeners and add no methods of their own.
 */
package com.bratavio.platform.settings;

import com.bratavio.java.ConnectionListener;

public interface SettingsCallback extends ConnectionListener {
}

/*
 * Builds a StatusWrapper around a new LicenseStatusChecker; createBackend is static because it
 * runs inside the super() call, before any instance exists.
 */
package com.bratavio.java.reminder;

import com.bratavio.java.event.EventSource;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.licensing.state.StatusWrapper;

public class LicenseHost extends StatusWrapper {
    public LicenseHost() {
        super(createBackend());
    }

    protected static EventSource createBackend() {
        return new LicenseStatusChecker();
    }
}

package com.bratavio.sdk.antivirus;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for all test classes, while each test gets new app
 * directories: the SDK's process-wide singletons (engine handle, database, quarantine path) are
 * dropped before each test so that they are set up again for the test's own directories.
 */
public final class SdkTestState {

    public static void reset() throws Exception {
        clear(LocalScanner.class, "instance", null);
        clear(LocalScanner.class, "initialized", false);
        clear(QuarantineManager.class, "qManager", null);
        clear(ScanDbController.class, "database", null);
        clear(ThreatScanner.class, "instance", null);
        clear(OnDemandScanner.class, "instance", null);
        clear(UpdateManager.class, "instance", null);
        clear(AntivirusController.class, "instance", null);
        clear(ThreatsDb.class, "instance", null);
        clear(RealTimeScanner.class, "instance", null);
        clear(CloudScanner.class, "instance", null);
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

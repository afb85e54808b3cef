/*
 * Stand-in for com.google.android.gms.gcm.Task (Google Play services GCM Network Manager), which no
 * registry serves. Holds what a scheduled task carries: the GcmTaskService that runs it, its tag, its
 * extras and its constraints. Only the members the app's callers use, plus what GcmNetworkManager reads.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final Bundle extras;
    private final boolean requiresCharging;
    private final boolean persisted;
    private final int requiredNetworkState;

    protected Task(Builder builder) {
        if (builder.serviceName == null) {
            throw new IllegalArgumentException("Must provide a GcmTaskService to run the task");
        }
        if (builder.tag == null) {
            throw new IllegalArgumentException("Must provide a tag for the task");
        }
        serviceName = builder.serviceName;
        tag = builder.tag;
        extras = builder.extras;
        requiresCharging = builder.requiresCharging;
        persisted = builder.persisted;
        requiredNetworkState = builder.requiredNetworkState;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public int getRequiredNetwork() {
        return requiredNetworkState;
    }

    public abstract static class Builder {
        protected String serviceName;
        protected String tag;
        protected Bundle extras;
        protected boolean requiresCharging;
        protected boolean persisted;
        protected int requiredNetworkState = NETWORK_STATE_ANY;

        public abstract Task build();
    }
}

/*
 * Stand-in for com.google.android.gms.gcm.PeriodicTask (Google Play services GCM Network Manager), which no
 * registry serves: a task run again every period (seconds).
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class PeriodicTask extends Task {
    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder);
        period = builder.period;
    }

    public long getPeriod() {
        return period;
    }

    public static class Builder extends Task.Builder {
        private long period = -1;

        public Builder setService(Class<?> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long periodInSeconds) {
            period = periodInSeconds;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            this.requiredNetworkState = requiredNetworkState;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        @Override
        public PeriodicTask build() {
            if (period <= 0) {
                throw new IllegalArgumentException("Must call setPeriod(long) with a positive period");
            }
            return new PeriodicTask(this);
        }
    }
}

/*
 * A deprecated mutable description of one scheduled job, read by JobSchedulerHelper.schedule and
 * cancel. The constructor fixes the id and target service, and setters adjust the constraints and
 * latencies. Fields left at -1 are treated there as "not set".
 */
package com.bratavio.platform.playservices.jobs;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.BaseBundle;

@Deprecated
public class JobRequest {

    private boolean requiresCharging = false;
    private boolean requiresDeviceIdle = false;
    /**
     * -1 means no network constraint, and the scheduler then skips the network setting.
     */
    private int requiredNetworkType = -1;
    /**
     * In milliseconds, and schedule rejects any value of zero or below, so the -1 default must be
     * replaced before scheduling.
     */
    private long minLatency = -1;
    /**
     * In milliseconds, and -1 means no deadline. Below Lollipop that becomes a one-day window.
     */
    private long maxLatency = -1;
    private long flexMillis = -1;
    private ComponentName service;
    /**
     * Defaults to true, so schedule requires RECEIVE_BOOT_COMPLETED unless this is cleared.
     */
    private boolean persisted = true;
    private int jobId;
    /**
     * On Lollipop and later a non-null value must be a PersistableBundle, or schedule throws.
     */
    private BaseBundle extras;
    private int flags;
    private long triggerTime;
    private PendingIntent pendingIntent;

    /**
     * Leaves service null, which makes schedule throw IllegalArgumentException.
     */
    @Deprecated
    public JobRequest() {
    }

    public JobRequest(int jobId,ComponentName service) {
        this.jobId = jobId;
        this.service = service;
    }

    public int getJobId() {
        return jobId;
    }

    public BaseBundle getExtras() {
        return extras;
    }

    public ComponentName getService() {
        return service;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    public void setRequiresCharging(boolean requiresCharging) {
        this.requiresCharging = requiresCharging;
    }

    public boolean getRequiresDeviceIdle() {
        return requiresDeviceIdle;
    }

    public void setRequiresDeviceIdle(boolean requiresDeviceIdle) {
        this.requiresDeviceIdle = requiresDeviceIdle;
    }

    public int getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public long getMinLatency() {
        return minLatency;
    }

    public void setMinLatency(long minLatency) {
        this.minLatency = minLatency;
    }

    public long getMaxLatency() {
        return maxLatency;
    }

    public void setMaxLatency(long maxLatency) {
        this.maxLatency = maxLatency;
    }

    public boolean getPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public long getFlexMillis() {
        return flexMillis;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}

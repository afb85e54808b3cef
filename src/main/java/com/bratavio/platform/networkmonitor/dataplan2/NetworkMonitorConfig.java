/*
 * Holds the settings and running usage figures for one monitored network as a plain mutable bean
 * with a getter and setter per field. No method computes anything: each setter stores its argument
 * as given, with no range or null check, and each getter returns the stored value. The nested
 * DataPlanInfo, NotificationSettings and CardDisplayState objects are created with the instance,
 * so their getters return non-null objects until a setter replaces them. Callers change those
 * nested objects in place through the returned reference.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

public class NetworkMonitorConfig {
    private boolean active = false;
    /**
     * Starts at -1, not 0, and setUsageLimit accepts any int, so negative values reach readers
     * unchanged.
     */
    private int usageLimit = -1;
    private double usageThreshold = 0.0;
    private int roundingScale = 2;
    private double dataUsed = 0.0;
    private int precision = 2;
    /**
     * Created eagerly so getUsageRecord never yields null on a fresh instance; setUsageRecord can
     * still store null.
     */
    private DataPlanInfo usageRecord = new DataPlanInfo();
    /**
     * alertSettings and usageSettings are two separate NotificationSettings instances, so a change
     * made through one getter does not show up in the other.
     */
    private NotificationSettings alertSettings = new NotificationSettings();
    private NotificationSettings usageSettings = new NotificationSettings();
    /**
     * Starts at 1 while the byte totals start at 0.0; nothing in this class updates it together
     * with totalBytes or averageBytes.
     */
    private int sampleCount = 1;
    private double totalBytes = 0.0;
    private double averageBytes = 0.0;
    /**
     * Stays zero until setLastUpdateTime is called; the class does not read a clock itself.
     */
    private long lastUpdateTime = 0;
    private double peakRate = 0.0;
    private CardDisplayState primaryCounter = new CardDisplayState();
    private CardDisplayState secondaryCounter = new CardDisplayState();
    /**
     * Unlike the other fields, networkName and networkId have no initializer and stay null until
     * set.
     */
    private String networkName;
    private String networkId;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getUsageLimit() {
        return usageLimit;
    }

    public void setUsageLimit(int usageLimit) {
        this.usageLimit = usageLimit;
    }

    public double getUsageThreshold() {
        return usageThreshold;
    }

    public void setUsageThreshold(double usageThreshold) {
        this.usageThreshold = usageThreshold;
    }

    public int getRoundingScale() {
        return roundingScale;
    }

    public void setRoundingScale(int roundingScale) {
        this.roundingScale = roundingScale;
    }

    public double getDataUsed() {
        return dataUsed;
    }

    public void setDataUsed(double dataUsed) {
        this.dataUsed = dataUsed;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public double getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(double totalBytes) {
        this.totalBytes = totalBytes;
    }

    public double getAverageBytes() {
        return averageBytes;
    }

    public void setAverageBytes(double averageBytes) {
        this.averageBytes = averageBytes;
    }

    public DataPlanInfo getUsageRecord() {
        return usageRecord;
    }

    /**
     * Stores the given reference, so later changes the caller makes to that object are seen
     * through getUsageRecord.
     */
    public void setUsageRecord(DataPlanInfo usageRecord) {
        this.usageRecord = usageRecord;
    }

    public NotificationSettings getAlertSettings() {
        return alertSettings;
    }

    public void setAlertSettings(NotificationSettings alertSettings) {
        this.alertSettings = alertSettings;
    }

    public NotificationSettings getUsageSettings() {
        return usageSettings;
    }

    public void setUsageSettings(NotificationSettings usageSettings) {
        this.usageSettings = usageSettings;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public double getPeakRate() {
        return peakRate;
    }

    public void setPeakRate(double peakRate) {
        this.peakRate = peakRate;
    }

    public CardDisplayState getPrimaryCounter() {
        return primaryCounter;
    }

    public void setPrimaryCounter(CardDisplayState primaryCounter) {
        this.primaryCounter = primaryCounter;
    }

    public CardDisplayState getSecondaryCounter() {
        return secondaryCounter;
    }

    public void setSecondaryCounter(CardDisplayState secondaryCounter) {
        this.secondaryCounter = secondaryCounter;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName)
	{
		this.networkName = networkName;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String id)
	{
		this.networkId = id;
	}
}

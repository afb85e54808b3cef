package com.bratavio.sdk.blocker.model;

/**
 * This class defines the call blocker settings
 *
 */
public class BlockerSettings {

    /**
     * A plain holder: fields stay null, 0 or false until their setters are called, and no value is
     * validated.
     */
    private String title;
    private long timeout;
    private boolean enabled;
    private boolean active;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Stored as given, with no range check, so zero and negative values are kept.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the summary associated with the settings.
     *
     * @param summary Summary
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Indicates whether the setting is active or not
     *
     * @return Active state
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

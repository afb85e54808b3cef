/*
 * Mutable record of a file name with a priority and a retry count, where only priority and retries
 * can change after construction.
 */
package com.bratavio.platform.scan.engine.download;

public class FileInfo {

    private String name;
    private int priority;
    private int retries;

    /**
     * The link passed in is stored as the name.
     */
    public FileInfo(String filelink, int priority, int retries) {
        this.name = filelink;
        this.priority = priority;
        this.retries = retries;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetries() {
        return retries;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRetries(int retry) {
        this.retries = retry;
    }

}

/*
 * Pairs a root string with a TaskQueue and takes the pair's identity from the root alone, so
 * hashing and equality ignore the queue. toString prints both parts, using the queue's own
 * toString.
 */
package com.bratavio.sdk.antivirus;

class RootQueuePair {
    private String root;
    private TaskQueue queue;

    public RootQueuePair(String root, TaskQueue queue) {
        this.root = root;
        this.queue = queue;
    }

    public String getRoot() {
        return this.root;
    }

    public TaskQueue getQueue() {
        return this.queue;
    }

    @Override
    public int hashCode() {
        return this.root.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RootQueuePair) {
            return this.root.equals(((RootQueuePair) object).root);
        }
        // Any other non-null object whose toString equals the root also compares equal, for
        // example the root String itself.
        if (object != null && this.root.equals(object.toString())) {
            return true;
        }
        return super.equals(object);
    }

    @Override
    public String toString() {
        return new StringBuffer("RootQueuePair { root:").append(this.root).append(", queue:").append(this.queue.toString()).append(" }").toString();
    }
}

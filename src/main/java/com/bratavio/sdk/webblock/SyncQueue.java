/*
 * Makes BaseQueue a blocking handoff: setValue stores a value and wakes one waiting reader, and
 * getValue blocks until the queue is non-empty.
 */
package com.bratavio.sdk.webblock;

public class SyncQueue extends BaseQueue implements ValueHolder {

    private final Object lock = new Object();

    @Override
    public void setValue(Object value) {
        synchronized (lock) {
            super.setValue(value);

            lock.notify();
        }
    }

    @Override
    public Object getValue() {
        synchronized (lock) {
            while(isEmpty()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting, so the value returned below
                    // may be read from an empty queue.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            return super.getValue();
        }
    }
}

/*
 * Keeps a process-wide set of premium bit flags in a static long and, on request, runs one
 * short-lived background thread. The thread waits a second, then keeps rereading the flags until
 * two reads in a row match, and clears its own running state under the same lock that startThread
 * uses.
 */
package com.bratavio.java.reminder;

public class PremiumStateUpdater implements Runnable {
    private static final PremiumStateUpdater instance = new PremiumStateUpdater();
    /**
     * Static, so every caller of hasFlag, setFlag and clearFlag shares the same bits.
     */
    private static long flags = 0L;
    private long lastFlags;
    private Thread thread;
    private boolean running;

    @Override
    public void run() {
        // Give pending flag changes a moment to arrive
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
            // Ignore
        }
        while (true) {
            synchronized (this) {
                // Once the flags match the last seen value,
                // the state is stable and this thread can exit.
                if ((flags ^ lastFlags) == 0) {
                    thread = null;
                    running = false;
                    return;
                }
                // Copying under the lock means the loop exits only once flags stayed unchanged
                // between two consecutive reads.
                lastFlags = flags;
            }
        }
    }

    /**
     * True only when every bit of the mask is set; hasFlag(3L) needs bits 1 and 2 both.
     */
    public static final boolean hasFlag(long flag) {
        return (flags & flag) == flag;
    }

    public static final void setFlag(long flag) {
        flags |= flag;
    }

    public static final void clearFlag(long flag) {
        flags &= ~flag;
    }

    public static final void requestUpdate() {
        instance.startThread();
    }

    private synchronized void startThread() {
        // running is cleared only by the thread itself, so at most one update thread exists at a
        // time, and a request after it exits starts a new one.
        if (!running) {
            running = true;
            thread = new Thread(this, "PremiumStateUpdateThread");
            thread.start();
        }
    }
}

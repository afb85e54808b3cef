/*
 * Holding the owner's stopLock, wakes one thread waiting on startLock, yields, then calls
 * releaseAll; other code locking stopLock waits until it ends.
 */
package com.bratavio.sdk.fileevent;

class NotifyThread extends Thread {
    final RecursiveFileObserver owner;

    NotifyThread(RecursiveFileObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.stopLock) {
            synchronized (this.owner.startLock) {
                this.owner.startLock.notify();
            }
            Thread.yield();
            this.owner.releaseAll();
        }
    }
}

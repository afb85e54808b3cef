package com.bratavio.lib.background;

/** A Java monitor lock that is compatible with nested same-thread locking. */
public class ReentrantMonitor {
  /**
   * Non-null sentinel, so owner.equals() never throws and isOwner(null) returns false.
   */
  private static final Thread NO_OWNER = new Thread();
  private Thread owner; // The thread that currently owns the lock
  private int holdCount; // The number of threads holding or waiting for the lock
  private int nestCount; // The number of nested acquires by the owner not yet released

  /** Initially this monitor has no locks and is owned by nobody. */
  public ReentrantMonitor() {
    // initialize so that in a fresh instance there are no owners or locks
    this.holdCount = 0;
    this.owner = NO_OWNER;
  }

  /**
   * Check if the current thread holds the lock.  This operation does not block
   * if the lock cannot be acquired.   It is intended for testing lock ownership
   * expectations for methods that depend upon a lock being held by the caller.
   * 
   * @returns true if current thread holds the lock, false otherwise
   */
  public synchronized boolean isHeldByCurrentThread() {
    return isOwner(Thread.currentThread());
  }

  /**
   * Check if input thread holds the lock. This operation does not block if the
   * lock cannot be acquired. It is intended for testing lock ownership
   * expectations for methods that depend upon a lock being held by the caller.
   * 
   * @param t thread to be tested as owner, may be null
   * @returns true if thread holds the lock, false otherwise
   */
  public synchronized boolean isOwner(Thread t) {
    return owner.equals(t);
  }

  /**
   * Acquire the lock, waiting while another thread holds it.
   * 
   * @return true in case of success, false if interrupted while waiting
   */
  public synchronized boolean acquire() {
    // A nested acquire by the owner is counted, so the lock stays held until each acquire has had
    // its release().
    if (!isHeldByCurrentThread()) {
      // The caller is counted before waiting; a count above zero means another thread holds the
      // lock.
      if (holdCount++ > 0) {
        try {
          do {
            wait();
          } while (owner != NO_OWNER);
        } catch (InterruptedException e) {
          // Undo the count taken above so an interrupted caller is no longer counted.
          holdCount--;
          return false;
        }
      }
      owner = Thread.currentThread();
    } else {
      nestCount++;
    }
    return true;
  }

  /** Release one acquire; the outermost release frees the lock and wakes one waiting thread. */
  public final synchronized void release() {
    // A call from a thread that is not the owner, or with no holds, does nothing.
    if (owner.equals(Thread.currentThread()) && holdCount > 0) {
      // A release that ends a nested acquire keeps the lock held.
      if (nestCount > 0) {
        nestCount--;
      } else {
        holdCount--;
        owner = NO_OWNER;
        notify();
      }
    }
  }
}

/*
 * A lock tied to an owning thread, with every method synchronized on the instance. lock counts a
 * waiter in holdCount, waits up to 500 ms for unlock's notify if the count was already positive,
 * then claims ownership anyway. unlock releases only for the owner.
 */
package com.bratavio.java.asset;

public class OwnedLock
{
  /**
   * Placeholder compared by equals to mean that no thread holds the lock; this class never starts
   * it.
   */
  private static final Thread NO_OWNER = new Thread();
  private int holdCount;
  private Thread owner;

  public OwnedLock()
  {
    this.holdCount = 0;
    this.owner = NO_OWNER;
  }

  public synchronized boolean isUnowned()
  {
    return this.owner.equals(NO_OWNER);
  }

  public synchronized boolean isHeldByCurrentThread()
  {
    return isOwnedBy(Thread.currentThread());
  }

  public synchronized boolean isOwnedBy(Thread thread)
  {
    return this.owner.equals(thread);
  }

  public synchronized boolean lock()
  {
    boolean bool = true;
    if (!isHeldByCurrentThread())
    {
      // Waits at most 500 ms for the current owner, then takes the lock anyway.
      if (this.holdCount++ > 0)
      {
        try
        {
          wait(500L);
        }
        catch (InterruptedException e)
        {
          this.holdCount -= 1;
          return false;
        }
      }
      this.owner = Thread.currentThread();
    }
    return bool;
  }

  public final synchronized void unlock()
  {
    // Calls from a thread that is not the owner, or made while holdCount is zero, change nothing.
    if ((this.owner.equals(Thread.currentThread())) && (this.holdCount > 0))
    {
      this.holdCount -= 1;
      this.owner = NO_OWNER;
      notify();
    }
  }
}

/*
 * Singleton that groups handlers into DelayBucket lists keyed by the delay's decimal string, each
 * kept in descending SubscriptionKey.hash order. Registering creates a bucket on first use and
 * skips a handler the bucket already reports. Unregistering removes every entry for the handler,
 * then stops the bucket's timer and drops the bucket once it is empty. post looks the bucket up
 * from the Long in its data argument and offers the event to the handlers in order.
 */
package com.bratavio.java.bus;

import java.util.Hashtable;

public class DelayedEventScheduler extends SubscriberRegistry
{
  private static final DelayedEventScheduler instance = new DelayedEventScheduler();
  /**
   * Maps String.valueOf(delayMillis), for example "5000", to its DelayBucket.
   */
  private Hashtable buckets;

  public static final DelayedEventScheduler getInstance()
  {
    return instance;
  }

  private DelayedEventScheduler()
  {
    this.buckets = new Hashtable();
  }

  // Keeps the bucket ordered by descending hash.
  private synchronized void insertSorted(DelayBucket bucket, SubscriptionKey key)
  {
    if (bucket != null)
    {
      // For existing hashes 9, 5, 2 and a new key with hash 5, the scan stops at index 2, the
      // first smaller hash, giving 9, 5, 5(new), 2. Equal hashes therefore keep their insertion
      // order.
      int i = 0;
      while (true)
      {
        if (i >= bucket.size())
        {
          bucket.addElement(key);
          break;
        }
        SubscriptionKey existingKey = (SubscriptionKey)bucket.elementAt(i);
        if (key.hash > existingKey.hash)
        {
          bucket.insertElementAt(key, i);
          return;
        }
        i++;
      }
    }
  }

  private synchronized void removeMatching(DelayBucket bucket, Handler2 handler)
  {
    if (bucket != null)
    {
      // Walking backwards keeps the indices still to be visited valid while matches are removed.
      for (int i = bucket.size() - 1; i >= 0; i--)
      {
        if (handler.equals(((SubscriptionKey)bucket.elementAt(i)).handler))
          bucket.removeElementAt(i);
      }
    }
  }

  @Override
  public void register(Handler2 handler, int priority)
  {
    // 86400000 ms is one day, so plain registrations share the one-day bucket.
    registerWithDelay(handler, priority, 86400000L);
  }

  public void registerWithDelay(Handler2 handler, int priority, long delayMillis)
  {
    // Zero or negative delays are ignored.
    if (delayMillis > 0L)
    {
      String str = String.valueOf(delayMillis);
      DelayBucket bucket = (DelayBucket)this.buckets.get(str);
      if (bucket == null)
      {
        bucket = new DelayBucket(delayMillis);
        this.buckets.put(str, bucket);
      }
      // contains receives the Handler2 itself, so the duplicate check relies on DelayBucket's
      // two-way equality against the stored keys.
      if (!bucket.contains(handler))
        insertSorted(bucket, new SubscriptionKey(handler, priority));
    }
  }

  @Override
  public void unregister(Handler2 handler, int priority)
  {
    unregisterWithDelay(handler, priority, 86400000L);
  }

  public void unregisterWithDelay(Handler2 handler, int priority, long delayMillis)
  {
    if (delayMillis > 0L)
    {
      String str = String.valueOf(delayMillis);
      DelayBucket bucket = (DelayBucket)this.buckets.get(str);
      if (bucket != null)
      {
        removeMatching(bucket, handler);
        if (bucket.size() == 0)
        {
          bucket.stopTimer();
          this.buckets.remove(str);
        }
      }
    }
  }

  @Override
  public int post(int event, Object data)
  {
    // 4 is returned when there is no bucket for this delay or the bucket is empty. Otherwise the
    // result is the last handler's return value.
    int j = 4;
    // data must be a non-null Long holding the delay. Another type throws ClassCastException, and
    // null throws NullPointerException.
    String str = String.valueOf(((Long)data).longValue());
    DelayBucket bucket = (DelayBucket)this.buckets.get(str);
    if (bucket != null)
      if (bucket.size() <= 0)
      {
        this.buckets.remove(str);
      }
      else
      {
        j = 3;
        // Hand the event to each handler until one returns 1.
        for (int i = 0; i < bucket.size() && j != 1; i++)
          j = ((SubscriptionKey)bucket.elementAt(i)).handler.handle(event, data);
      }
    return j;
  }
}

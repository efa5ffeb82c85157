package com.a.a.util;

/**
 * A {@link SimplePool} whose operations are guarded by a lock. See {@link Pool} for more
 * information about the general concepts of this kind of pool.
 * This pool is synchronized and suitable for use by multiple asynchronous entities.
 */
public class SynchronizedPool<T> extends SimplePool<T> {
  /**
   * A private lock, so outside code that synchronizes on the pool cannot block it.
   */
  private final Object lock = new Object();

  public SynchronizedPool(int maxPoolSize) {
    super(maxPoolSize);
  }

  @Override
  public boolean release(T instance) {
    synchronized (lock) {
      // The duplicate check and the insert run under one lock, so they cannot interleave.
      return super.release(instance);
    }
  }

  @Override
  public T acquire() {
    synchronized (lock) {
      return super.acquire();
    }
  }
}

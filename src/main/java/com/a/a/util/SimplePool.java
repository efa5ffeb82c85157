package com.a.a.util;

/**
 * A fixed-size pool backed by an array; {@link #acquire()} returns null when it is empty. See
 * {@link Pool} for more information about the general concepts of this kind of pool.
 * This implementation is not synchronized, making it unsuitable for direct access by multiple
 * threads. See {@link SynchronizedPool}.
 */
public class SimplePool<T> implements Pool<T> {

  private final Object[] pool;

  private int size;


  public SimplePool(int maxPoolSize) {
    if (maxPoolSize <= 0) {
      throw new IllegalArgumentException("The max pool size must be > 0");
    }
    pool = new Object[maxPoolSize];
  }

  private boolean contains(T instance)
  {
    // Identity comparison, linear in the pooled count on every release.
    for (int i = 0; i < size; i++) {
      if (pool[i] == instance) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean release(T instance) {
    if (contains(instance)) {
      // Releasing the same instance twice fails instead of letting it be acquired twice.
      throw new IllegalStateException("Already in the pool!");
    }
    if (size < pool.length) {
      pool[size] = instance;
      size++;
      return true;
    }
    // When full, the instance is not kept.
    return false;
  }

  @Override
  @SuppressWarnings("unchecked") // just because the pool is typed as Object[]
  public T acquire() {
    if (size > 0) {
      final int lastPooledIndex = size - 1;
      T instance = (T) pool[lastPooledIndex];
      // Clearing the slot drops the pool's reference. Acquire is last-in, first-out.
      pool[lastPooledIndex] = null;
      size--;
      return instance;
    }
    return null;
  }
}

package com.a.a.util;

/**
 * An interface for managing a pool of objects.
 * A pooling mechanism allows one to reuse previously allocated objects rather than creating
 * and destroying them every time. Avoiding pointless allocations reduces memory churn and thus
 * improves efficiency.
 * Of course there are downsides as well. One cannot be sure whether an object taken from the pool
 * is an usable object or retains some information from the previous usage and thus is unsuitable
 * for reuse. So depending on the data object care must be taken to fully initialize it before
 * starting to use it.
 */
public interface Pool<T>
{
  /**
   * Returns an object from the pool, or {@code null} if the pool is empty. A null result may be
   * used to trigger allocation of a new instance.
   */
  T acquire();

  /**
   * Releases an object back to the pool.
   *
   * @param instance the instance to return to the pool
   *
   * @return true if the object was added to the pool, false if the pool was full
   */
  boolean release(T instance);
}

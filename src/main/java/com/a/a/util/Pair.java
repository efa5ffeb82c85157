package com.a.a.util;

/**
 * Container to ease passing around a tuple of two objects. This object provides a sensible
 * implementation of equals(), returning true if equals() is true on each of the contained objects.
 */
public class Pair<F, S>
{
  public final F first;
  public final S second;

  /**
   * Constructor for a Pair.
   *
   * @param first  the first object in the Pair
   * @param second the second object in the pair
   */
  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Checks the two objects for equality by delegating to their respective {@link Object#equals(Object)}
   * methods.
   *
   * @param o the {@link Pair} to which this one is to be checked for equality
   * @return true if the underlying objects of the Pair are both considered equal
   */
  @Override
  public boolean equals(Object o) {
    // Null is never equal. Pairs with different type parameters compare by contents alone.
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair<?, ?> p = (Pair<?, ?>) o;
    return ObjectHelper.equal(p.first, first) && ObjectHelper.equal(p.second, second);
  }

  /**
   * Compute a hash code using the hash codes of the underlying objects
   *
   * @return a hashcode of the Pair
   */
  @Override
  public int hashCode() {
    // XOR makes the hash symmetric: Pair(a, b) and Pair(b, a) collide, and a pair of equal values
    // hashes to 0.
    return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
  }

  @Override
  public String toString()
  {
    return "Pair{" + first + " " + second + "}";
  }
}

package com.a.a.util;

import java.util.Objects;

/**
 * Helpers for implementing equals(), hashCode() and the like.
 */
public class ObjectHelper
{
  /**
   * Compares two objects for equality.
   */
  public static boolean equal (Object one, Object another)
  {
    // True when both are null.
    return Objects.equals(one, another);
  }

  /**
   * Calculates a hash code for multiple values.
   */
  public static int hashAll (Object... objects)
  {
    // Order matters: (a, b) and (b, a) usually hash differently.
    return Objects.hash(objects);
  }
}

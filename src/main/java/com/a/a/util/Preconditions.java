package com.a.a.util;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments
 * and states.
 */
public class Preconditions
{
  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T requireNonNull(T reference)
  {
    if (reference == null) {
      throw new NullPointerException();
    }
    // Returns the argument so the check can sit inline in an assignment.
    return reference;
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @param errorMessage the exception message to use if the check fails
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T requireNonNullWithMessage(T reference, Object errorMessage)
  {
    if (reference == null) {
      // A null message becomes "null". The message object is only turned into a string on failure.
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }
}

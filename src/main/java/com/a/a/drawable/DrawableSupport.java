/*
 * Declares an empty final class with no fields or methods.
 */
package com.a.a.drawable;

public final class DrawableSupport {
}

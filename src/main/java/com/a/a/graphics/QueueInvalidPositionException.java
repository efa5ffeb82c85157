package com.a.a.graphics;

/**
 * Thrown by read() and replace() for a position outside 1..size().
 */
public class QueueInvalidPositionException extends QueueException {
}

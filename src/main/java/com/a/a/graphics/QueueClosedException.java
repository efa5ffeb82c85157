/*
 * Marks a QueueFile operation attempted while the queue is not open.
 */
package com.a.a.graphics;

public class QueueClosedException extends QueueException {
}

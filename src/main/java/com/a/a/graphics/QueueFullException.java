/*
 * Raised by persist when the serialized queue exceeds the free space on its file system.
 */
package com.a.a.graphics;

public class QueueFullException extends QueueException {
}

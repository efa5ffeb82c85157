/*
 * Raised by deleteFile, or by open without create, when the path is missing.
 */
package com.a.a.graphics;

public class QueueFileNotFoundException extends QueueException {
}

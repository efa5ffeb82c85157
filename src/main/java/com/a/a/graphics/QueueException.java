/*
 * Checked base for queue errors; open and persist throw it on I/O failure.
 */
package com.a.a.graphics;

public class QueueException extends Exception {
}

/*
 * log accepts a level and a message and does nothing with them.
 */
package com.app.lib.util;

public class LogHelper {

	public static void log(String lvl, String msg){
	}
}

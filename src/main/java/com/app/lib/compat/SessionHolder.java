/*
 * getSession always returns null, and Session is an empty nested interface.
 */
package com.app.lib.compat;

import com.app.lib.support.SupportBase;

public class SessionHolder extends SupportBase {

	public static Session getSession(){
		return null;
	}

	public static interface Session {

	}
}

/*
 * Stand-in de WebSphere Application Server traditional (nombre del servidor, propiedad de sistema was.server).
 */
package com.ibm.websphere.runtime;

public class ServerName {

	public static String getDisplayName() {
		return System.getProperty("was.server");
	}
}

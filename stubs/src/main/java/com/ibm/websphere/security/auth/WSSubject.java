/*
 * Stand-in de WebSphere Application Server traditional (WSSubject del servicio de seguridad).
 * El servidor de seguridad no se reproduce: no hay login fallido que devolver.
 */
package com.ibm.websphere.security.auth;

public class WSSubject {

	public static Throwable getRootLoginException() {
		// Always null in this stub; in WebSphere it gives the cause of the thread's last failed
		// login.
		return null;
	}
}

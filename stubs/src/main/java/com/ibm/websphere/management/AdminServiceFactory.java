/*
 * Stand-in de WebSphere Application Server traditional (factoría del servicio de administración).
 */
package com.ibm.websphere.management;

public class AdminServiceFactory {

	private static final AdminService ADMIN_SERVICE = new AdminService();

	public static AdminService getAdminService() {
		return ADMIN_SERVICE;
	}
}

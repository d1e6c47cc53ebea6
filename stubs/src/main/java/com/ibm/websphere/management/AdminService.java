/*
 * Stand-in de WebSphere Application Server traditional (servicio de administración del proceso).
 * La celda, el nodo y el proceso se toman de las propiedades de sistema was.cell, was.node y was.server.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.runtime.ServerName;

public class AdminService {

	public String getCellName() {
		return System.getProperty("was.cell");
	}

	public String getNodeName() {
		return System.getProperty("was.node");
	}

	public String getProcessName() {
		return ServerName.getDisplayName();
	}
}

/*
 * Stand-in de WebSphere Application Server traditional (servicio de configuración de la celda).
 * La configuración es la de un nodo con un solo servidor, descritos por las propiedades de sistema
 * was.cell, was.node, was.server y los puertos was.WC_defaulthost y was.WC_defaulthost_secure.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.runtime.ServerName;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigService {

	private static final String DOMINIO = "WebSphere:_Websphere_Config_Data_Type=";

	/**
	 * Resuelve una ruta de contención "Cell=celda:Node=nodo"
	 */
	public ObjectName[] resolve(Session session, String containmentPath) throws MalformedObjectNameException {
		String ruta = "Cell=" + System.getProperty("was.cell") + ":Node=" + System.getProperty("was.node");
		if (!ruta.equals(containmentPath)) {
			return new ObjectName[0];
		}
		return new ObjectName[] { new ObjectName(DOMINIO + "Node,_Websphere_Config_Data_Display_Name=" + System.getProperty("was.node")) };
	}

	/**
	 * Resuelve los objetos de un tipo ("ServerEntry=") contenidos en otro
	 */
	public ObjectName[] resolve(Session session, ObjectName parent, String tipo) throws MalformedObjectNameException {
		if (!"ServerEntry=".equals(tipo) || !"Node".equals(parent.getKeyProperty("_Websphere_Config_Data_Type"))) {
			return new ObjectName[0];
		}
		return new ObjectName[] { new ObjectName(DOMINIO + "ServerEntry,_Websphere_Config_Data_Display_Name=" + ServerName.getDisplayName()) };
	}

	public Object getAttribute(Session session, ObjectName objeto, String atributo) {
		if ("serverName".equals(atributo)) {
			return objeto.getKeyProperty("_Websphere_Config_Data_Display_Name");
		}
		if ("specialEndpoints".equals(atributo)) {
			List<AttributeList> endpoints = new ArrayList<AttributeList>();
			for (String nombre : new String[] { "WC_defaulthost", "WC_defaulthost_secure" }) {
				Integer puerto = Integer.getInteger("was." + nombre);
				if (puerto != null) {
					AttributeList endPoint = new AttributeList();
					endPoint.add(new Attribute("port", puerto));
					AttributeList endpoint = new AttributeList();
					endpoint.add(new Attribute("endPointName", nombre));
					endpoint.add(new Attribute("endPoint", endPoint));
					endpoints.add(endpoint);
				}
			}
			return endpoints;
		}
		return null;
	}

	public void discard(Session session) {
	}
}

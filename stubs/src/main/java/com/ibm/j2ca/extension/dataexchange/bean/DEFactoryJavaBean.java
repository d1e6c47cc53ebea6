/*
 * Stand-in del WebSphere Adapter for SAP (clase DEFactoryJavaBean del intercambio de datos).
 * Guarda el objeto enlazado al que se pasan los datos.
 */
package com.ibm.j2ca.extension.dataexchange.bean;

import java.io.Serializable;

public class DEFactoryJavaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Object boundObject;

	public void setBoundObject(Object boundObject) {
		this.boundObject = boundObject;
	}

	public Object getBoundObject() {
		return boundObject;
	}
}

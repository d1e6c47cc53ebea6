/*
 * Stand-in del WebSphere Adapter for SAP (clase SAPBapiInteractionSpec).
 * La operación (Create, Update, Retrieve, Delete) que se pide al sistema SAP.
 */
package com.ibm.j2ca.sap;

import javax.resource.cci.InteractionSpec;

public class SAPBapiInteractionSpec implements InteractionSpec {

	private static final long serialVersionUID = 1L;

	private String functionName;

	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}

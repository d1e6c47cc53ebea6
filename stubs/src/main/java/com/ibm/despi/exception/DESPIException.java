/*
 * Stand-in del WebSphere Adapter for SAP (excepción DESPIException del intercambio de datos).
 */
package com.ibm.despi.exception;

public class DESPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public DESPIException(String message) {
		super(message);
	}

	public DESPIException(Throwable cause) {
		super(cause);
	}
}

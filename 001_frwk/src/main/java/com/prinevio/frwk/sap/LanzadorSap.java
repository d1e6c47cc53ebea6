package com.prinevio.frwk.sap;

import javax.resource.cci.Record;

/**
 * Interface que define las operaciones que vamos a soportar conectando con el adaptador de SAP
 */
public interface LanzadorSap {

	public static final String CREATE = "Create";
	public static final String UPDATE = "Update";
	public static final String RETRIEVE = "Retrieve";
	public static final String DELETE = "Delete";

	/**
	 * Runs the named BAPI with the given input record and returns the adapter's output record.
	 */
	public abstract Record lanzaBapi(String nombre, Record input);
}

package com.prinevio.frwk.cics.impl;

import java.io.Serializable;

/**
 * Objeto que contendra la informacion de una trasaccion cics.
 * 
 * 
 */
public class TransaccionCicsValor implements Serializable {
	/**
	 * Fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -4943089110837522871L;

	/** <b>Indicador de area común </b> */
	private String indAreaComun;

	/** <b>Longitud del commArea </b> */
	private int longitudCommArea;

	/** <b>Modo de envio y recepcion </b> */
	private String modoEnvioRecepcion;

	/** <b>Programa migrado </b> */
	private String programaMigrado;

	// --------------------------
	// Getters

	/**
	 * Devuelve el indicador de area comun de la transaccion.
	 * 
	 * @return Indicador de area comun.
	 */
	public String getIndAreaComun() {
		return indAreaComun;
	}

	/**
	 * Devuelve la longitud del commarea de la transaccion.
	 * 
	 * @return Longitud del commarea.
	 */
	public int getLongitudCommArea() {
		return longitudCommArea;
	}

	/**
	 * Devuelve el modo de envio y recepcion de la transaccion.
	 * 
	 * @return Modo de envio y recepcion.
	 */
	public String getModoEnvioRecepcion() {
		return modoEnvioRecepcion;
	}

	/**
	 * Devuelve el programa migrado de la transaccion.
	 * 
	 * @return Programa migrado.
	 */
	public String getProgramaMigrado() {
		return programaMigrado;
	}

	// --------------------------
	// Setters

	/**
	 * Establece el indicador de area comun (sin espacios al inicio ni al final).
	 * 
	 * @param valor
	 *            indicador de area comun.
	 */
	public void setIndAreaComun(String valor) {
		// A padded value such as "AB  " is stored as "AB". A blank input becomes an empty String,
		// not null.
		indAreaComun = (valor != null) ? valor.trim() : null;
	}

	/**
	 * Establece la longitud del commArea.
	 * 
	 * @param longitud
	 */
	public void setLongitudCommArea(int longitud) {
		longitudCommArea = longitud;
	}

	/**
	 * Establece el modo de envio y recepcion.
	 * 
	 * @param valor
	 *            modoEnvioRecepcion
	 */
	public void setModoEnvioRecepcion(String valor) {
		modoEnvioRecepcion = (valor != null) ? valor.trim() : null;
	}

	/**
	 * Establece el programa migrado.
	 * 
	 * @param valor
	 *            programaMigrado.
	 */
	public void setProgramaMigrado(String valor) {
		this.programaMigrado = (valor != null) ? valor.trim() : null;
	}

	/**
	 * Lists every field, and null Strings print as "null".
	 */
	public String toString() {
		return "longitudCommArea=" + this.longitudCommArea + ", modoEnvioRecepcion="
				+ this.modoEnvioRecepcion + ", programaMigrado=" + this.programaMigrado + ", indAreaComun="
				+ this.indAreaComun;
	}
}

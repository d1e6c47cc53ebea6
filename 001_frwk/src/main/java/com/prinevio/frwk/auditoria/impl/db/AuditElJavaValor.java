/*
 * Holds one row of settings for a service: its codServicio and codElJava, the indActivo and
 * indEntrada flags kept as strings, an el string and valNomSalida. Each setter trims its input and
 * keeps null as null, and the getters return the stored values unchanged.
 */
package com.prinevio.frwk.auditoria.impl.db;

/**
 * AuditSrvValor keeps an array of these per service, alongside its AuditElCtgValor array.
 */
public class AuditElJavaValor {
	private String codServicio;
	private String codElJava;
	private String indActivo;
	private String indEntrada;
	private String el;
	private String valNomSalida;
	public String getCodElJava() {
		return codElJava;
	}
	public String getCodServicio() {
		return codServicio;
	}
	public String getIndActivo() {
		return indActivo;
	}
	public String getIndEntrada() {
		return indEntrada;
	}
	public String getValNomSalida() {
		return valNomSalida;
	}
	public void setCodElJava(String valor) {
		this.codElJava = valor!=null? valor.trim() : null;
	}
	public void setCodServicio(String valor) {
		this.codServicio = valor!=null? valor.trim() : null;
	}
	public void setIndActivo(String valor) {
		this.indActivo = valor!=null? valor.trim() : null;
	}
	public void setIndEntrada(String valor) {
		this.indEntrada = valor!=null? valor.trim() : null;
	}
	public void setValNomSalida(String valor) {
		this.valNomSalida = valor!=null? valor.trim() : null;
	}
	/**
	 * @return the el
	 */
	public String getEl() {
		return el;
	}
	/**
	 * @param valor the el to set
	 */
	public void setEl(String valor) {
		// el is trimmed too, so leading or trailing spaces in the el text are not kept.
		this.el = valor!=null? valor.trim() : null;
	}

}

package com.prinevio.frwk.auditoria.impl;

import java.util.Date;

/**
 * Data sent to the remote audit service as JSON in AuditoriaImpl.procesarMensaje. XStream takes
 * the keys from these field names, so renaming a field changes the payload. codServicio,
 * codUsuario and idPeticion are trimmed on set, and null stays null.
 */
public class AuditInfo {

	private Date fecHora;
	private String codUsuario;
	private String codServicio;
	private long tiempo;
	private String excepcion;
	private String nomAplicacion;
	private String idPeticion;
	private Object parametros;
	private Object resultado;
	public Object getResultado() {
		return resultado;
	}
	public void setResultado(Object resultado) {
		this.resultado = resultado;
	}
	public Object getParametros() {
		return parametros;
	}
	public void setParametros(Object parametros) {
		this.parametros = parametros;
	}
	public String getCodServicio() {
		return codServicio;
	}
	public String getCodUsuario() {
		return codUsuario;
	}
	public void setCodServicio(final String valor) {
		this.codServicio = valor != null ? valor.trim() : null;
	}
	public void setCodUsuario(final String valor) {
		this.codUsuario = valor != null ? valor.trim() : null;
	}
	/**
	 * @return the fecHora
	 */
	public Date getFecHora() {
		return fecHora;
	}
	/**
	 * @param fh the fecHora to set
	 */
	public void setFecHora(Date fh) {
		this.fecHora = fh;
	}
	/**
	 * @return the tiempo
	 */
	public long getTiempo() {
		return tiempo;
	}
	/**
	 * @param t the tiempo to set
	 */
	public void setTiempo(long t) {
		this.tiempo = t;
	}
	/**
	 * @return the excepcion
	 */
	public String getExcepcion() {
		return excepcion;
	}
	/**
	 * @param e the excepcion to set
	 */
	public void setExcepcion(String e) {
		this.excepcion = e;
	}
	/**
	 * @return the nomAplicacion
	 */
	public String getNomAplicacion() {
		return nomAplicacion;
	}
	/**
	 * @param na the nomAplicacion to set
	 */
	public void setNomAplicacion(String na) {
		this.nomAplicacion = na;
	}
	/**
	 * @return the idPeticion
	 */
	public String getIdPeticion() {
		return idPeticion;
	}
	/**
	 * @param valor the idPeticion to set
	 */
	public void setIdPeticion(final String valor) {
		this.idPeticion = valor != null ? valor.trim() : null;
	}
	
		
}

/*
 * Serializable holder for one audit event, filled through setters and read through getters with no
 * checks. Procesador takes instances from a BlockingQueue and passes each one to
 * AuditoriaImpl.procesarMensaje.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.impl.db.AuditSrvValor;

import java.io.Serializable;
import java.util.Date;

class MensajeAuditoria implements Serializable  {

	private static final long serialVersionUID = 7728938595303468438L;

	private String tipo;
	
	private String usuario;
	
	private String operacion;
	
	private Date hora;
	
	/**
	 * Typed as Object, so serializing the message succeeds only if whatever is stored here and in
	 * resultado, and any non-null auditSrvValor, is serializable too.
	 */
	private Object parametros;
	
	private long tiempo;
	
	private Object resultado;
	
	private Throwable excepcion;
	
	private String idPeticion;
	
	private AuditSrvValor auditSrvValor;
	
	public Date getHora() {
		return hora;
	}

	public String getOperacion() {
		return operacion;
	}

	public Object getParametros() {
		return parametros;
	}

	public String getUsuario() {
		return usuario;
	}

	/**
	 * Stores the given Date reference itself, so changing that Date later also changes this
	 * message's time.
	 */
	public void setHora(Date hora) {
		this.hora = hora;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	public void setParametros(Object parametros) {
		this.parametros = parametros;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public long getTiempo() {
		return tiempo;
	}

	public void setTiempo(long tiempo) {
		this.tiempo = tiempo;
	}

	public Throwable getExcepcion() {
		return excepcion;
	}

	public void setExcepcion(Throwable excepcion) {
		this.excepcion = excepcion;
	}

	public Object getResultado() {
		return resultado;
	}

	public void setResultado(Object resultado) {
		this.resultado = resultado;
	}

	public AuditSrvValor getAuditSrvValor() {
		return auditSrvValor;
	}

	public void setAuditSrvValor(AuditSrvValor auditSrvValor) {
		this.auditSrvValor = auditSrvValor;
	}

	public String getIdPeticion() {
		return idPeticion;
	}

	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}

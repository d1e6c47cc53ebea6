/*
 * Holds one asynchronous job as stored. It has fields named like TrabajoRequest's user, class,
 * method, answer type and answer queue, but none for its arguments, and adds an id, the
 * application id, a correlation value, a result text, the answer object and three timestamps. It
 * is a plain bean: nothing here fills or checks the fields, so any change of state is up to its
 * callers.
 */
package com.prinevio.frwk.asincrono;

import java.io.Serializable;
import java.util.Date;

/**
 * Estado y resultado de un trabajo asíncrono tal como se guarda en FRWK_TRAB_ASINC
 */
public class TrabajoValor implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String idApp;
	private String usuario;
	private String clase;
	private String metodo;
	private String resultado;
	private String colaRespuesta;
	private String correlation;
	private String tipoRespuesta;
	/**
	 * The three Date fields are independent: nothing forces them to be set or in order, and the
	 * getters hand out the same mutable Date objects.
	 */
	private Date fecEntrada;
	private Date fecInicioProceso;
	private Date fecFinProceso;
	/**
	 * Declared as Object, so serializing a TrabajoValor only succeeds if the value stored here is
	 * serializable too.
	 */
	private Object respuesta;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIdApp() {
		return idApp;
	}
	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getClase() {
		return clase;
	}
	public void setClase(String clase) {
		this.clase = clase;
	}
	public String getMetodo() {
		return metodo;
	}
	public void setMetodo(String metodo) {
		this.metodo = metodo;
	}
	public String getResultado() {
		return resultado;
	}
	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
	public String getColaRespuesta() {
		return colaRespuesta;
	}
	public void setColaRespuesta(String colaRespuesta) {
		this.colaRespuesta = colaRespuesta;
	}
	public String getCorrelation() {
		return correlation;
	}
	public void setCorrelation(String correlation) {
		this.correlation = correlation;
	}
	public String getTipoRespuesta() {
		return tipoRespuesta;
	}
	public void setTipoRespuesta(String tipoRespuesta) {
		this.tipoRespuesta = tipoRespuesta;
	}
	public Date getFecEntrada() {
		return fecEntrada;
	}
	public void setFecEntrada(Date fecEntrada) {
		this.fecEntrada = fecEntrada;
	}
	public Date getFecInicioProceso() {
		return fecInicioProceso;
	}
	public void setFecInicioProceso(Date fecInicioProceso) {
		this.fecInicioProceso = fecInicioProceso;
	}
	public Date getFecFinProceso() {
		return fecFinProceso;
	}
	public void setFecFinProceso(Date fecFinProceso) {
		this.fecFinProceso = fecFinProceso;
	}
	public Object getRespuesta() {
		return respuesta;
	}
	public void setRespuesta(Object respuesta) {
		this.respuesta = respuesta;
	}
}

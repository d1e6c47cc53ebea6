/*
 * Carries one asynchronous job order: the requesting user, a class name, a method name with its
 * arguments, and the answer type and queue. SaludoImpl.saludarMasTarde fills it with Saludo's
 * class name, "saludar", the name as the only argument, "JMS" and "FWK.RESPUESTAS.QL".
 */
package com.prinevio.frwk.asincrono;

import java.io.Serializable;

/**
 * Petición de ejecución de un trabajo asíncrono. Se envía como ObjectMessage a la cola de trabajos
 */
public class TrabajoRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String usuario;
	private String clase;
	private String metodo;
	/**
	 * The request travels by Java serialization, so every element of this array must itself be
	 * serializable. The getter and setter share the array without copying it.
	 */
	private Object[] parametros;
	private String tipoRespuesta;
	private String colaRespuesta;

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
	public Object[] getParametros() {
		return parametros;
	}
	public void setParametros(Object[] parametros) {
		this.parametros = parametros;
	}
	public String getTipoRespuesta() {
		return tipoRespuesta;
	}
	public void setTipoRespuesta(String tipoRespuesta) {
		this.tipoRespuesta = tipoRespuesta;
	}
	public String getColaRespuesta() {
		return colaRespuesta;
	}
	public void setColaRespuesta(String colaRespuesta) {
		this.colaRespuesta = colaRespuesta;
	}
}

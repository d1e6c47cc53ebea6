package com.prinevio.frwk.dispatcher;

import java.util.Date;

/**
 * Objeto que contiene los datos de la llamada al dispatcher.
 * 
 *
 */
public class DatosLlamadaVO {
// ---------------------------------------- Miembros privados
	
	/**  Operacion */	
	private String operacion;
	/**  Parametros */	
	private Object params;
	
	/**  Tipo */	
	private String tipo;
	
	/**  Hora de inicio.*/	
	private Date startTime;
	
	/**
	 * @return Hora de inicio de la llamada.
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Establece la hora de inicio.
	 * @param startTime hora de inicio
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return Operacion.
	 */
	public String getOperacion() {
		return operacion;
	}

	/**
	 * Establece el nombre de la operacion.
	 * @param operacion Operacion.
	 */
	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	/**
	 * @return Parametros de la llamada.
	 */
	public Object getParams() {
		return params;
	}

	/**
	 * Establece los parametros de la llamada.
	 * @param params parametros.
	 */

	public void setParams(Object params) {
		this.params = params;
	}

	/**
	 * @return Tipo de llamada.
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * Sete el tipo de llamada.
	 * @param tipo tipo de llamada.
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}

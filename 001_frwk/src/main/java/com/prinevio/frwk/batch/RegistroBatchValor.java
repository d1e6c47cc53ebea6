/*
 * Records one batch task run, keyed by an id: the task name, its parameters as one string, the
 * user, the result text, error details, and start and end times. The single-string parameters
 * match what TareaEjemplo.runBatch receives.
 */
package com.prinevio.frwk.batch;

import java.io.Serializable;
import java.util.Date;

/**
 * Registro de la ejecución de una tarea batch
 */
public class RegistroBatchValor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nombreTarea;
	private String parametros;
	private String usuario;
	/**
	 * Result and error text are separate fields, and nothing here requires exactly one of them to
	 * be set.
	 */
	private String resultado;
	private String infoError;
	/**
	 * Start and end are independent Date values, and the getters return the stored objects, so
	 * changing one changes this record.
	 */
	private Date fecInicioProceso;
	private Date fecFinProceso;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNombreTarea() {
		return nombreTarea;
	}
	public void setNombreTarea(String nombreTarea) {
		this.nombreTarea = nombreTarea;
	}
	public String getParametros() {
		return parametros;
	}
	public void setParametros(String parametros) {
		this.parametros = parametros;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getResultado() {
		return resultado;
	}
	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
	public String getInfoError() {
		return infoError;
	}
	public void setInfoError(String infoError) {
		this.infoError = infoError;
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
}

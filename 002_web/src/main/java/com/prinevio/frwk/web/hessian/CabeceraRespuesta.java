package com.prinevio.frwk.web.hessian;

import com.prinevio.frwk.incompatibilidades.IncompActivaValor;
import com.prinevio.frwk.notificaciones.Notificacion;

import java.io.Serializable;

/**
 * Cabecera de la respuesta que es serializada por Hessian.
 * 
 * La cabecera puede contener, opcionalmente, notificaciones de estado del servidor.
 */
public class CabeceraRespuesta implements Serializable {

	private static final long serialVersionUID = -8699141193051119037L;

	/**
	 * Left null when no notification has to be sent. It is set only when at least one applies.
	 */
	private Notificacion[] notificaciones;
	/**
	 * Filled with the "P" unavailability list only when NotifProcIncompatibles is among the
	 * notifications sent in this header.
	 */
	private IncompActivaValor[] procIncompatibles;
	/**
	 * Filled with the "A" unavailability list only when NotifAccUsuIncompatibles is among the
	 * notifications sent in this header.
	 */
	private IncompActivaValor[] accUsuIncompatibles;
	/**
	 * Application server name taken from Entorno. It is null if that service failed to load.
	 */
	private String servidor;
	private String idPeticion;
	
	/**
	 * Devuelve el identificador de la petición
	 */
	public String getIdPeticion() {
		return idPeticion;
	}

	/**
	 * Establece el identificador de la petición
	 */
	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}

	/**
	 * Obtiene el nombre del servidor 
	 */
	public String getServidor() {
		return servidor;
	}

	/**
	 * Establece el nombre del servidor
	 */
	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	/**
	 * Obtiene las acciones de usuario incompatibles
	 */
	public IncompActivaValor[] getAccUsuIncompatibles() {
		return accUsuIncompatibles;
	}

	/**
	 * Establece las acciones de usuario incompatibles
	 */
	public void setAccUsuIncompatibles(IncompActivaValor[] accUsuIncompatibles) {
		this.accUsuIncompatibles = accUsuIncompatibles;
	}

	/**
	 * Obtiene los procesos incompatibles
	 */
	public IncompActivaValor[] getProcIncompatibles() {
		return procIncompatibles;
	}

	
	/**
	 * Establece los procesos incompatibles
	 */
	public void setProcIncompatibles(IncompActivaValor[] procIncompatibles) {
		this.procIncompatibles = procIncompatibles;
	}

	/**
	 * Devuelve las notificaciones incluídas en la cabecera
	 */
	public Notificacion[] getNotificaciones() {
		return notificaciones;
	}

	/**
	 * Establece las notificaciones incluídas en la cabecera
	 */
	public void setNotificaciones(Notificacion[] notificaciones) {
		this.notificaciones = notificaciones;
	}
}

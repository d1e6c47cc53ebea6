package com.prinevio.frwk.web.hessian;

import com.prinevio.frwk.notificaciones.Notificacion;

import java.io.Serializable;

/**
 * Cabecera de la petición que es serializada por Hessian. 
 * 
 * La cabecera contiene las notificaciones que ya tiene el cliente y el servidor de oficina.
 * 
 */
public class CabeceraPeticion implements Serializable {
	private static final long serialVersionUID = 7800824103508066745L;

	/**
	 * Null means the client holds no notifications. The server then treats every active
	 * notification as needed.
	 */
	private Notificacion[] notificaciones;
	/**
	 * Passed as the server argument when the active notifications are looked up.
	 */
	private String servidorOficina;

	/**
	 * Devuelve el nombre del servidor remoto
	 */
	public String getServidorOficina() {
		return servidorOficina;
	}

	/**
	 * Establece el nombre del servidor remoto
	 */
	public void setServidorOficina(String servidor) {
		this.servidorOficina = servidor;
	}

	/**
	 * Obtiene las notificaciones de estado del servidor
	 */
	public Notificacion[] getNotificaciones() {
		return notificaciones;
	}

	/**
	 * Establece las notificaciones de estado del servidor
	 */
	public void setNotificaciones(Notificacion[] notificaciones) {
		this.notificaciones = notificaciones;
	}

}

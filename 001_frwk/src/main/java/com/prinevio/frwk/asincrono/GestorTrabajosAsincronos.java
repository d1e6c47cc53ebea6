package com.prinevio.frwk.asincrono;

/**
 *         <p>Interfaz para el servicio de trabajos asíncronos</p>
 *
 */
public interface GestorTrabajosAsincronos {

	/** Envía un trabajo a ejecutar
	 *
	 * @see com.prinevio.frwk.asincrono.TrabajoRequest
	 * @param trabReq Información del trabajo a ejecutar
	 * @return id del trabajo insertado
	 */
	public String submit (TrabajoRequest trabReq);
}

package com.prinevio.frwk.auditoria;

/**
 * El servicio de auditoria se encarga de monitorizar los parametros de entrada y salida de los servicios, operaciones y ejb's de una aplicación
 */

public interface Auditoria {

	/**
	 * Método que devuelve el objeto para auditar un servicio, operación o ejb
	 * @return objeto para auditar un servicio
	 */
	public AuditoriaServicio getAuditoriaServicio();
	
}

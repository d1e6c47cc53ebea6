package com.prinevio.frwk.auditoria;

/**
 * El Servicio de auditoria da todos los métodos necesarios para notificarle al servicio de auditoría información sobre las llamadas a operaciones de un servicio, 
 * así como los parametros de entrada/salida que tienen esas llamadas.
 */
public interface AuditoriaServicio {

	/**
	 * notifica al servicio de auditoria el inicio de una invocacion de un servicio.
	 * @param usuario		: Nombre del usuario que esta invocando al servicio.
	 * @param tipoInvocacion	: categoria de la invocacion. [EJB , SERVICIO , SERVLET, etc.]
	 * @param nombreServicio	: Nombre del sevicio [nombre del ejb] que se esta invocando.
	 * @param parametros	: Los parametros [ de tipo  bean , map o byte[] ] con que se esta invocando al servicio.
	 * @param uniqueId		: Un identificador unico dentro de la peticion.
	 */
	public void inicioOperacion(String usuario, String tipoInvocacion, String nombreServicio, Object parametros, String uniqueId );
	
	/**
	 * notifica al servicio de auditoria el fin de una invocacion de un servicio.
	 * @param resultado		: El resultado [ de tipo   bean , map o byte[] ] generado por el servicio.
	 * @param excepcion		: La exception [en caso de que se haya producido] asociada al servicio.
	 */
	public void finOperacion(Object resultado, Throwable excepcion);
	
	/**
	 * Metodo que debe llamar el usuario del servicio de auditoria cuando consideere que ya no se va a auditar nada más en esa petición (request).
	 */
	public void fin();
	
}

package com.prinevio.frwk.alarmas;

/**
 *         <p>Interfaz para alarmas programáticas</p>
 *
 */
public interface Alarmas {
	
	/**
	 * Severity codes expected in the severidad argument of enviaEvento: 1 for a warning, 2 for an
	 * error.
	 */
	static final int SEVERIDAD_WARN = 1;
	static final int SEVERIDAD_ERROR = 2;

	/** Envía un evento programático
	 *
	 * @param modulo Módulo desde donde se produce el evento
	 * @param severidad 1=WARN, 2=ERROR
	 * @param mensaje Mensaje de texto del evento
	 * @param helpId Identificador del HelpID
	 * @param codError Código del error
	 * @param idPeticion Identificador de la petición que produce el error
	 * @param t Excepcion lanzada
	 */
	public void enviaEvento (String modulo, int severidad, String mensaje, String helpId,
	                            String codError, String idPeticion, Throwable t);

}

package com.prinevio.frwk.incompatibilidades;

/**
 * Interfaz a implementar por el usuario para las incompatibilidades con verificacion adicional
 */
public interface IncompChecker {

	/**
	 * Verifica la disponibilidad de un elemento segun especificaciones del usuario
	 * @param tipo
	 * @param nombre
	 * @param parametros
	 * @throws ServicioBloqueadoException si el servicio no esta disponible
	 */
	public void checkDisponible(String tipo, String nombre, Object parametros) 
	throws ServicioBloqueadoException;
}

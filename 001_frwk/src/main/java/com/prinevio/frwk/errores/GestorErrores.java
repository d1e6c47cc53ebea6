package com.prinevio.frwk.errores;

/**
 * Metodo de uso comun para tratar errores y excepciones
 */
public interface GestorErrores {

	/**
	 * Accepts any Throwable, Errors included, not only Exception.
	 */
	void tratarExcepcion(Throwable cause);
}

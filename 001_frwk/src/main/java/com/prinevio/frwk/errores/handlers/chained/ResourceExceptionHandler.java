package com.prinevio.frwk.errores.handlers.chained;

import com.prinevio.frwk.errores.ChainedExceptionHandler;

/**
 * Clase que obtiene la causa de un error del sistema que se produce 
 * en una excepción javax.resource.ResourceException
 * 
 */
public class ResourceExceptionHandler implements ChainedExceptionHandler {

	/**
	 * Proporciona la causa de error del sistema que se produce en una
	 * excepción <code>javax.resource.ResourceException</code><br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>Se devuelve la causa de la excepción.<br>
	 * 
	 * @param excepcion
	 *            Excepción a tratar. Debe ser (subtipo de)
	 *            <code>javax.resource.ResourceException</code>.
	 * @return Excepción que contiene la causa del error
	 * 
	 */
	public Throwable getCause(Throwable excepcion) {

		// There is no type check: any Throwable is accepted and its standard cause, possibly null,
		// is returned.
		return excepcion.getCause();
	}
}

package com.prinevio.frwk.errores.handlers.chained;

import com.prinevio.frwk.errores.ChainedExceptionHandler;

/**
 * Clase que obtiene la causa de un error del sistema que se produce 
 * en una excepción java.lang.Exception.
 * 
 */
public class JdkExceptionHandler implements ChainedExceptionHandler {


	/**
	 * Accepts any Throwable and returns null when no cause is set.
	 */
	public Throwable getCause(Throwable e) {
		return e.getCause();
	}

}

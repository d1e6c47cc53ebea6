package com.prinevio.frwk.errores;

/**
 * Error interno del FRWK, deben ser muy muy pocos cuidados.
 *  Son errores graves y deberian responder a muy pocas causas.
 */
public class FrwkInternalRuntimeException extends RuntimeException {

	/**
	 * Unchecked, so it can carry checked causes where a signature allows none, as in onMessage.
	 */
	public FrwkInternalRuntimeException() {
		super();
	}

	public FrwkInternalRuntimeException(String message) {
		super(message);
	}

	public FrwkInternalRuntimeException(Throwable cause) {
		super(cause);
	}

	public FrwkInternalRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}

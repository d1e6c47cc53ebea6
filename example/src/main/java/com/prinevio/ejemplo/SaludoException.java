package com.prinevio.ejemplo;

/**
 * Error de negocio del servicio de ejemplo
 */
public class SaludoException extends Exception {

	private static final long serialVersionUID = 1L;

	public SaludoException(String mensaje) {
		super(mensaje);
	}
}

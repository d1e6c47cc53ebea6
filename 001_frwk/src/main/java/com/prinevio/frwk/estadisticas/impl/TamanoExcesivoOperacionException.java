package com.prinevio.frwk.estadisticas.impl;

/**
 * Excepcion para operaciones que superan el tamano maximo establecido
 */
public class TamanoExcesivoOperacionException extends RuntimeException {

    // Generar numero de versión de la clase
    private static final long serialVersionUID = -5663245849062961487L;

    /**
     * Construye un objeto Error siendo compatible con la clase padre
     * 
     * @param mensaje
     *            mensaje de error para el usuario
     */
    public TamanoExcesivoOperacionException(final String mensaje) {
	// Unchecked, so it passes through callers without a throws clause. The message goes to
	// RuntimeException as is.
	super(mensaje);
    }
}

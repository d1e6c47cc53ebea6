package com.prinevio.frwk.estadisticas.impl;

/**
 * Esta excepcion sera lanzada cuando una operacion tarde mas de lo especificado
 * 
 */
public class TiempoExcesivoOperacionException extends RuntimeException {
    // Generar numero de versión de la clase
    private static final long serialVersionUID = -8392659828725040137L;

    /**
     * Construye un objeto Error siendo compatible con la clase padre
     * 
     * @param mensaje
     */
    public TiempoExcesivoOperacionException(final String mensaje) {
	// Unchecked like its size counterpart. The message is handed to RuntimeException unchanged.
	super(mensaje);
    }

}

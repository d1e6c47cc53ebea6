package com.prinevio.frwk.errores.handlers;

import com.prinevio.frwk.errores.ExceptionHandler;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene el valor del Identificador de un error del sistema que se
 * produce en una excepción java.io.IOException
 * 
 */
public class IOExceptionHandler implements ExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory
			.getLog(IOExceptionHandler.class);

	/**
	 * Obtiene el valor del Identificador de un error del sistema que se
	 * produce en una excepción <code>java.io.IOException</code><br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La excepción <code>excepcion</code> es convertida en una
	 * <code>java.io.IOException</code> <br>
	 * <li>Se devuelve el prefijo del mensaje anterior a ':'.<br>
	 * 
	 * 
	 * 
	 * @return Valor numérico que identifica al error
	 * @param excepcion
	 *            Excepción a tratar para la extracción del identificador. Debe
	 *            ser (subtipo de) <code>IOException</code>
	 * 
	 */
	public String getErrorCode(Throwable excepcion) {
	      // Input that is not an IOException is logged and answered with "0" instead of an
	      // exception.
	      if (!(excepcion instanceof IOException)) {
	            log.warn("Se ha recibido una excepción de tipo inesperado: " + excepcion.getClass().getName() + " con java.io.IOException");
	            return String.valueOf(0);
	        } else {
        	IOException iOException = (IOException)excepcion;
        	String resultado = "0";
        	// Uses the localized message, and only the first ':' counts, so "E12:read:failed"
        	// gives "E12".
        	int posDosPuntos = iOException.getLocalizedMessage() == null ? -1 : iOException.getLocalizedMessage().indexOf(":");
        	// A null message or one without ':' keeps "0"; a message starting with ':' gives an
        	// empty string.
        	if (posDosPuntos != -1) {
        		resultado = iOException.getLocalizedMessage().substring(0, posDosPuntos);
        	}
        	return resultado;
		}
	}
	
}

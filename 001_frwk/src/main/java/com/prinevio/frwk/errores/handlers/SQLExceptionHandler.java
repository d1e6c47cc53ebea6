package com.prinevio.frwk.errores.handlers;

import com.prinevio.frwk.errores.ExceptionHandler;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene el valor del Identificador de un error del sistema que se
 * produce en una excepción java.sql.SQLException
 * 
 */
public class SQLExceptionHandler implements ExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(SQLExceptionHandler.class);

	/**
	 * Obtiene el valor del Identificador de un error del sistema que se
	 * produce en una excepción <code>java.sql.SQLException</code>.<br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La excepción <code>excepcion</code> es convertida en una
	 * <code>java.sql.SQLException</code> <br>
	 * <li>Se devuelve su código de error<br>
	 * 
	 * 
	 * 
	 * @return Valor numérico que identifica al error
	 * @param excepcion
	 *            Excepción a tratar para la extracción del identificador. Debe
	 *            ser (subtipo de) <code>SQLException</code>
	 * 
	 */
	public String getErrorCode(Throwable excepcion) {

	       // Input that is not an SQLException is logged and answered with "0", which looks the
	       // same as a driver error code of 0.
	       if (!(excepcion instanceof SQLException)) {
	            log.warn("Se ha recibido una excepción de tipo inesperado: " + excepcion.getClass().getName() + " con java.sql.SQLException");
	            return String.valueOf(0);
	        } else {
	        	SQLException excSQL = (SQLException)excepcion;
	    		// Only this exception's vendor code is read; exceptions chained through
	    		// getNextException are not read here.
	    		return String.valueOf(excSQL.getErrorCode());
	        }

	}
}

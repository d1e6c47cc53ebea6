package com.prinevio.frwk.errores.handlers;

import com.prinevio.frwk.errores.ExceptionHandler;

import javax.resource.spi.CommException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene el valor del Identificador de un error del sistema que se
 * produce en una excepción javax.resource.spi.CommException
 * 
 */
public class CommExceptionHandler implements ExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(CommExceptionHandler.class);

	/**
	 * Obtiene el valor del Identificador de un error del sistema que se produce
	 * en una excepción javax.resource.spi.CommException<br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La excepción <code>excepcion</code> es convertida en una
	 * <code>javax.resource.spi.CommException</code> <br>
	 * <li>Se devuelve el prefijo del mensaje anterior a ':' seguido del código de error.<br>
	 * 
	 * 
	 * 
	 * @return Valor numérico que identifica al error
	 * @param excepcion
	 *            Excepción a tratar para la extracción del identificador. Debe
	 *            ser (subtipo de) <code>CommException</code>
	 * 
	 */
	public final String getErrorCode(Throwable excepcion) {

		// Wrong types are logged and mapped to "0" instead of throwing. excepcion must not be
		// null, because getClass is called on it here.
		if (!(excepcion instanceof CommException)) {
			log.warn("Se ha recibido una excepción de tipo inesperado: "
					+ excepcion.getClass().getName()
					+ " con javax.resource.spi.CommException");
			return String.valueOf(0);
		} else {
			CommException commException = (CommException) excepcion;
			// "0" is the prefix kept when the message is null or has no ':'. For example, no ':'
			// with error code "12" gives "012".
			String resultado = "0";
			int posDosPuntos = commException.getMessage() == null ? -1
					: commException.getMessage().indexOf(":");

			if (posDosPuntos != -1) {
				resultado = commException.getMessage().substring(0,
						posDosPuntos);
			}
			// Prefix and code are joined with no separator. "CON:link down" with code "7" gives
			// "CON7"; a null code leaves the prefix alone.
			if (commException.getErrorCode() != null) {
				resultado = resultado + commException.getErrorCode();
			}
			return resultado;
		}
	}
}

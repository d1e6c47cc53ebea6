package com.prinevio.frwk.errores.handlers;

import com.prinevio.frwk.errores.ExceptionHandler;

import javax.resource.ResourceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene el valor del Identificador de un error del sistema que se
 * produce en una excepción javax.resource.ResourceException
 * 
 */
public class ResourceExceptionHandler implements ExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(ResourceExceptionHandler.class);

	/**
	 * Obtiene el valor del Identificador de un error del sistema que se produce
	 * en una excepción javax.resource.ResourceException<br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La excepción <code>excepcion</code> es convertida en una
	 * <code>javax.resource.ResourceException</code> <br>
	 * <li>Se devuelve el prefijo del mensaje anterior a ':' seguido del código de error.<br>
	 * 
	 * 
	 * 
	 * @return Valor numérico que identifica al error
	 * @param excepcion
	 *            Excepción a tratar para la extracción del identificador. Debe
	 *            ser (subtipo de) <code>ResourceException</code>
	 * 
	 */
	public String getErrorCode(Throwable excepcion) {

		// Input that is not a ResourceException is logged and answered with "0" instead of an
		// exception.
		if (!(excepcion instanceof ResourceException)) {
			log.warn("Se ha recibido una excepción de tipo inesperado: "
					+ excepcion.getClass().getName()
					+ " con javax.resource.ResourceException");
			return String.valueOf(0);
		} else {
			ResourceException resourceException = (ResourceException) excepcion;
			int posDosPuntos = resourceException.getMessage() == null ? -1
					: resourceException.getMessage().indexOf(":");
			// "0" stays as the prefix when the message is null or lacks ':'. The first ':' ends
			// the prefix.
			String resultado = "0";
			if (posDosPuntos != -1) {
				resultado = resourceException.getMessage().substring(0,
						posDosPuntos);
			}
			// The code is appended with no separator: "RES:timeout" plus code "5" gives "RES5",
			// and with no ':' it gives "05". CommException extends ResourceException, so both
			// handlers build the same format.
			if (resourceException.getErrorCode() != null) {
				resultado = resultado + resourceException.getErrorCode();
			}
			return resultado;
		}
	}
}

package com.prinevio.frwk.errores.handlers;

import com.prinevio.frwk.errores.ExceptionHandler;
import com.ibm.mq.MQException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene el valor del Identificador de un error del sistema que se
 * produce en una excepción com.ibm.mq.MQException
 * 
 */
public class MQExceptionHandler implements ExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory
			.getLog(MQExceptionHandler.class);

	/**
	 * Obtiene el valor del Identificador de un error del sistema que se
	 * produce en una excepción com.ibm.mq.MQException<br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La excepción <code>excepcion</code> es convertida en una
	 * <code>com.ibm.mq.MQException</code> <br>
	 * <li>Se devuelve su código de motivo (reasonCode).<br>
	 * 
	 * 
	 * 
	 * @return Valor numérico que identifica al error
	 * @param excepcion
	 *            Excepción a tratar para la extracción del identificador. Debe
	 *            ser (subtipo de) <code>MQException</code>
	 * 
	 */
	public String getErrorCode(Throwable excepcion) {

        // Input that is not an MQException is logged and answered with "0" instead of an
        // exception.
        if (!(excepcion instanceof MQException)) {
            log.warn("Se ha recibido una excepción de tipo inesperado: " + excepcion.getClass().getName()
            		+ " con com.ibm.mq.MQException");
            return String.valueOf(0);
        }

		MQException mqEx = (MQException) excepcion;
		// reasonCode is the public int field of MQException, written in decimal, so 42 becomes
		// "42".
		return String.valueOf(mqEx.reasonCode);
		
	}

}

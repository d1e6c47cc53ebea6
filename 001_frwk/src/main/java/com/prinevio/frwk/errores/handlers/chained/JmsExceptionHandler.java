package com.prinevio.frwk.errores.handlers.chained;

import com.prinevio.frwk.errores.ChainedExceptionHandler;

import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene la causa de un error del sistema que se produce 
 * en una excepción javax.jms.JMSException.
 * 
 */
public class JmsExceptionHandler implements ChainedExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(JmsExceptionHandler.class);

	/**
	 * Proporciona la causa de error del sistema que se produce en una
	 * excepción <code>javax.jms.JMSException</code><br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La escepción <code>excepcion</code> es convertida en una
	 * <code>javax.jms.JMSException</code><br>
	 * <li>Se devuelve el vínculo correspondiente.<br>
	 * 
	 * @param excepcion
	 *            Excepción a tratar. Debe ser (subtipo de)
	 *            <code>javax.jms.JMSException</code>.
	 * @return Excepción que contiene la causa del error
	 * 
	 */
	public Throwable getCause(Throwable excepcion) {

        // Wrong types yield null, the same value a JMSException with no linked exception gives.
        if (!(excepcion instanceof JMSException)) {
            log.warn("Se ha recibido una excepción de tipo inesperado: " + excepcion.getClass().getName()
            		+ " con javax.jms.JMSException");
            return null;
        }

		JMSException jmsExcepcion = (JMSException) excepcion;
		// The linked exception is kept apart from getCause and may be null.
		return jmsExcepcion.getLinkedException();

	}
	

}

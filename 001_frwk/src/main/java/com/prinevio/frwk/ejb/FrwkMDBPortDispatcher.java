/*
 * Abstract JMS listener whose onMessage routes each message through the framework dispatcher and
 * delegates the real work to the subclass's onMessageEnDispatcher. The dispatcher gets a null
 * user, an operation key made of the concrete class name plus :onMessage, the message's string
 * form as the only argument, the MDB suffix and the JMS message ID. On success postProcess
 * receives no result and a size of 0. Failures are reported to postProcess and rethrown unchecked,
 * and fin runs in a finally block.
 */
package com.prinevio.frwk.ejb;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deriva todas las llamadas a traves del dispatcher del framework.
 */
public abstract class FrwkMDBPortDispatcher implements MessageListener {

    public final static String SUFIJO = "MDB";
    
	private Log log = LogFactory.getLog(FrwkMDBPortDispatcher.class);

	private FrwkDispatcher df;
	
	/**
	 * Punto de entrada para asociar mensajes JMS a una clase FrwkMDBPort
	 */
	public void onMessage(Message jmsMessage) {
		
		if (log.isDebugEnabled()) {
			log.debug(this.getClass() + " Inicio onMessage. Recibido: "	+ jmsMessage);
		}
		
		if (df == null) {
			df = 	ServiceFactory.getServicio(FrwkDispatcher.class);
		}
		DispatcherCapa d= df.getDispatcherCapa();
		try
		{
			// getJMSMessageID is evaluated inside the try, so a JMSException from it skips
			// preProcess but is still reported to postProcess and wrapped.
			d.preProcess(null, this.getClass().getName() + ":" + "onMessage", new Object[] {String.valueOf(jmsMessage)}, SUFIJO, jmsMessage.getJMSMessageID());
			onMessageEnDispatcher(jmsMessage);
			d.postProcess(null,null, 0);
		}
		catch(Throwable t)
		{
			if (d != null)
			{
				d.postProcess(null, t, 0);
			}

			// onMessage cannot declare checked exceptions, so RuntimeExceptions pass through and
			// everything else, Errors included, is wrapped in FrwkInternalRuntimeException.
			if (t instanceof RuntimeException)
				throw (RuntimeException)t;
			else 
				throw new FrwkInternalRuntimeException(t);
		}
		finally
		{
			if (d != null)
			{
				d.fin();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("Fin de: " + this.getClass().getName() + ":"+ "onMessage");
		}
	}
	
	
	
	/**
	 * Subclass hook run between preProcess and postProcess; anything it throws is reported to the
	 * dispatcher before being rethrown.
	 */
	public abstract void onMessageEnDispatcher(Message jmsMessage);
}

/*
 * Checks a JMS queue by sending a "test!" text message to the queue named nombreCola. Each test
 * creates a connection, a non-transacted auto-acknowledge session and a sender, and closes them in
 * reverse order in finally. A close error is only logged, so it cannot hide an exception from the
 * send. The queue name found during the test is stored in info for getResourceInfo.
 */
package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.testeo.ExtendedTester;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación específica para tester de MQ.
 *
 */
public class TesterMQ implements ExtendedTester{

	private Log														log					= LogFactory.getLog(TesterMQ.class.getName());

	private QueueConnectionFactory queueConnectionFactory;
	private String nombreCola;
	private String tipo = "MQ";
	private String info;
	
	public String getResourceInfo() {
		// Before any test has reached createQueue, the factory's toString() is shown in place of
		// the queue name.
		if(info == null){
			return tipo + "," + queueConnectionFactory.toString();
		}
		return tipo + "," + info;
	}

	public void test() throws Exception {
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;
		try{
			if (log.isDebugEnabled()) {
				log.debug("Inicio de testMQ...");
				log.debug("Creamos la conexion...");
			}
			queueConnection = queueConnectionFactory.createQueueConnection();
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// Under JMS this creates only a queue identity from the name, not the physical queue,
			// so an unknown name fails here or on send.
			Queue queue = queueSession.createQueue(nombreCola);
			// Set before sending, so getResourceInfo reports the queue name even if the send then
			// fails.
			info = queue.getQueueName();
			queueSender = queueSession.createSender(queue);
			//Ponemos una vida de diez segundos. Si no le ponemos vida se nos queda el mensaje para siempre.
			queueSender.setTimeToLive(10000);
			
			if (log.isDebugEnabled()) {
				log.debug("Creamos el mensaje...");
			}
			TextMessage message = queueSession.createTextMessage();
			message.setText("test!");

			if (log.isDebugEnabled()) {
				log.debug("Enviamos el mensaje...");
			}
			queueSender.send(message);
		}
		finally{
			// The sender is closed first, then the session, then the connection. Each close has
			// its own try, so one failure does not skip the later closes.
			try {
				if (queueSender != null)
					queueSender.close();
			} catch (JMSException e) {
				log.warn("Error al cerrar el resultset", e);
			}
			try {
				if (queueSession != null)
					queueSession.close();
			} catch (JMSException e) {
				log.warn("Error al cerrar el statement", e);
			}
			try {
				if (queueConnection != null)
					queueConnection.close();
			} catch (JMSException e) {
				log.warn("Error al cerrar la conexión", e);
			}
		}
		
	}

	/**
	 * @param queueConnectionFactory the queueConnectionFactory to set
	 */
	public void setQueueConnectionFactory(
			QueueConnectionFactory queueConnectionFactory) {
		this.queueConnectionFactory = queueConnectionFactory;
	}
	
	/**
	 * @param nombreCola the nombreCola to set
	 */
	public void setNombreCola(String nombreCola) {
		this.nombreCola = nombreCola;
	}
}

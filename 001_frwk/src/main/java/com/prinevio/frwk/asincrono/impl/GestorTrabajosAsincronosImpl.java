/*
 * Runs service calls asynchronously through a JMS queue and records each job in a database table.
 * submit checks the request, sends it as an object message to the job queue, and inserts a row
 * keyed by the JMS message ID, which it returns. onMessage, as the queue's listener, reads the
 * request back and calls the target service through the dispatcher and ServiceLauncher. It then
 * stores OK or KO with the result, optionally sends the result to a reply queue, and notifies the
 * user. afterPropertiesSet must run first, since it checks the wiring and creates the Persistencia
 * that the other calls use.
 */
package com.prinevio.frwk.asincrono.impl;

import com.prinevio.frwk.asincrono.GestorTrabajosAsincronos;
import com.prinevio.frwk.asincrono.TrabajoRequest;
import com.prinevio.frwk.asincrono.TrabajoValor;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.notificaciones.Notificacion;
import com.prinevio.frwk.notificaciones.Notificaciones;
import com.prinevio.frwk.servicios.ServiceLauncher;
import com.prinevio.frwk.servicios.ServiceReference;

import java.io.Serializable;
import java.util.Date;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 *         <p>Implementación del servicio de gestión de trabajos asíncronos</p>
 *
 */
public class GestorTrabajosAsincronosImpl implements
		GestorTrabajosAsincronos,
		InitializingBean,
		MessageListener {

	private static Log log = LogFactory.getLog(GestorTrabajosAsincronosImpl.class);

	/**
	 * Suffix passed to the dispatcher's preProcess to mark work that runs from the job queue.
	 */
	private static final String SUFIJO = "ASINC";

	/**
	 * Response type value that makes a finished job send its result to a reply queue.
	 */
	private static final String TIPORESPJMS = "JMS";

	private QueueConnectionFactory trabajosConnectionFactory;
	private String nomAplicacion;
	private Queue colaTrabajos;
	private FrwkDispatcher dispatcher;
	private DataSource dataSource;
	private Persistencia persistencia;
	private Notificaciones notificaciones;
	private ServiceLauncher launcher;

	private GestorErrores gestorErrores;

	/**
	 * Inyecta el Gestor de errores
	 * @param gestorErrores
	 */
	public void setGestorErrores(GestorErrores gestorErrores) {
		this.gestorErrores = gestorErrores;
	}

	/**
	 * Inyecta el servicio de notificaciones
	 * @param notificaciones
	 */
	public void setNotificaciones(Notificaciones notificaciones) {
		this.notificaciones = notificaciones;
	}

	/**
	 * Inyecta el datasource de FRWK
	 * @param dataSource
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Inyecta el connection factory de llamadas jms
	 * @param trabajosConnectionFactory
	 */
	public void setTrabajosConnectionFactory(QueueConnectionFactory trabajosConnectionFactory) {
		this.trabajosConnectionFactory = trabajosConnectionFactory;
	}

	/**
	 * Inyecta el nombre de la aplicación
	 * @param nombre
	 */
	public void setNomAplicacion(String nombre) {
		this.nomAplicacion = nombre;
	}

	/**
	 * Inyecta la cola de trabajos
	 * @param queue Cola de trabajos
	 */
	public void setColaTrabajos(Queue queue) {
		this.colaTrabajos = queue;
	}

	/**
	 * Inyecta el dispatcher
	 * @param d Dispatcher
	 */
	public void setDispatcher(FrwkDispatcher d) {
		this.dispatcher = d;
	}

	/** Obtiene el resultado de un trabajo
	 *
	 * @param id Identificativo del trabajo
	 * @return valor del trabajo
	 */
	public TrabajoValor getResultadoTrabajo(String id) {
		// Returns null when no row has this id; the response is the deserialized object stored by
		// onMessage, or null before processing.
		return persistencia.getResultadoTrabajo(id);
	}

	/* (non-Javadoc)
	 * @see com.prinevio.frwk.asincrono.GestorTrabajosAsincronos#submit(com.prinevio.frwk.asincrono.TrabajoRequest)
	 */
	public String submit(TrabajoRequest trabReq) {

		// A JMS response needs a target. For example, tipoRespuesta "JMS" with colaRespuesta "" is
		// rejected before anything is sent or stored.
		if (TIPORESPJMS.equals(trabReq.getTipoRespuesta())) {
			if (trabReq.getColaRespuesta() == null || trabReq.getColaRespuesta().equals("")) {
				throw new IllegalArgumentException("Servicios asíncronos: en respuestas de tipo JMS es necesario informar la cola de respuesta");
			}
		}

		// The message is sent first because its JMS message ID becomes the job id under which the
		// row is stored.
		String id = sendObjeto(trabReq);

		TrabajoValor trabajo = new TrabajoValor();
		trabajo.setId(id);
		trabajo.setIdApp(this.nomAplicacion);
		trabajo.setFecEntrada(new Date());
		trabajo.setUsuario(trabReq.getUsuario());
		trabajo.setClase(trabReq.getClase());
		trabajo.setMetodo(trabReq.getMetodo());
		trabajo.setTipoRespuesta(trabReq.getTipoRespuesta());
		trabajo.setColaRespuesta(trabReq.getColaRespuesta());
		// The correlation value is the same JMS message ID as the job id.
		trabajo.setCorrelation(id);

		persistencia.insertTrabajo(trabajo);

		return id; // Devolvemos el id del objeto. El identificativo del trabajo será el de JMS
	}

	/**
	 * Opens a fresh connection for each call, with a non-transacted, auto-acknowledge session, so
	 * the send takes effect at once. Closing the connection in finally also closes its session and
	 * sender, and JMS errors are rethrown as FrwkInternalRuntimeException.
	 */
	private String sendObjeto(Object datos) {
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;
		try {
			queueConnection = trabajosConnectionFactory.createQueueConnection();
			queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			queueSender = queueSession.createSender(colaTrabajos);
			queueConnection.start();

			// The payload must be Serializable, or this cast throws ClassCastException, which the
			// JMSException catch below does not convert.
			ObjectMessage mensaje = queueSession.createObjectMessage((Serializable)datos);
			queueSender.send(mensaje);
			// The provider assigns the message ID on send, and onMessage reads the same ID from
			// the delivered message.
			return mensaje.getJMSMessageID();
		} catch(JMSException e) {
			throw new FrwkInternalRuntimeException(e);
		} finally {
			if(queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException e) {
					log.error(e);
				}
			}
		}
	}

	/**
	 * Same sending pattern as sendObjeto, but it targets a queue named at run time by the job's
	 * stored reply queue.
	 */
	private String sendRespuesta(Object datos, String cola) {
		Queue colaAppRespuesta;
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;
		try {
			queueConnection = trabajosConnectionFactory.createQueueConnection();
			queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			// createQueue resolves a provider-specific queue name rather than looking the queue up
			// in JNDI.
			colaAppRespuesta = queueSession.createQueue(cola);
			queueSender = queueSession.createSender(colaAppRespuesta);
			queueConnection.start();

			ObjectMessage mensaje = queueSession.createObjectMessage((Serializable)datos);
			queueSender.send(mensaje);
			return mensaje.getJMSMessageID();
		} catch(JMSException e) {
			throw new FrwkInternalRuntimeException(e);
		} finally {
			if(queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException e) {
					log.error(e);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(Message message) {
		String id=null;
		TrabajoValor trabajoVal = new TrabajoValor();
		// Defaults to KO with the start time already set, so every failure path below is recorded
		// as failed.
		trabajoVal.setResultado("KO");
		trabajoVal.setFecInicioProceso(new Date());

		// Taken before the try so the catch and finally can close out the dispatcher context even
		// when the message cannot be read.
		DispatcherCapa d = dispatcher.getDispatcherCapa();
		try {
			id = message.getJMSMessageID();
			trabajoVal.setId(id);

			TrabajoRequest trabajo = (TrabajoRequest) ((ObjectMessage) message).getObject();
			// The operation name joins class and method; for example, clase "Srv" and metodo
			// "calcula" give "Srv:calcula".
			d.preProcess(trabajo.getUsuario(), trabajo.getClase()+":"+trabajo.getMetodo(), null, SUFIJO, null);
			ServiceReference ejb = launcher.getReference(trabajo.getClase());
			Object objResult = launcher.processRemoteCall(ejb, trabajo.getMetodo(), trabajo.getParametros());
			d.postProcess(null, null, 0);

			trabajoVal.setResultado("OK");
			trabajoVal.setRespuesta(objResult);
		} catch (Throwable e) {
			// On failure the throwable itself becomes the stored response and is passed to the
			// error manager; nothing is rethrown from onMessage.
			d.postProcess(null, e, 0);
			trabajoVal.setRespuesta(e);
			gestorErrores.tratarExcepcion(e);
		} finally {
			if (d != null) d.fin();
			try {
				trabajoVal.setFecFinProceso(new Date());
				// Writes the result, response and times to the row created by submit. The response
				// is Java-serialized, so a non-serializable result makes this call throw and skips
				// the reply and the notification.
				persistencia.updateTrabajo(trabajoVal);

				Notificacion notif = new Notificacion();
				notif.setId("TrabajoFinalizado");
				notif.setFechaHora(new Date());
				notif.setContenido(id);
				// Reads the row back because the reply type, reply queue and user were stored at
				// submit time and are not in trabajoVal.
				TrabajoValor trab = persistencia.getResultadoTrabajo(id);
				if (TIPORESPJMS.equals(trab.getTipoRespuesta()))
					if (trab.getColaRespuesta() != null && (!trab.getColaRespuesta().equals("")		))
						sendRespuesta(trab.getRespuesta(), trab.getColaRespuesta());
				// The user gets a TrabajoFinalizado notification whose content is the job id,
				// whether the job ended OK or KO.
				notificaciones.addNotificacionUsuario(trab.getUsuario(), notif);
			} catch (Exception e) {
				// Failures in this bookkeeping are only logged, so onMessage still returns
				// normally.
				log.error(e);
			}
		}
	}

	/**
	 * Inyecta el launcher de EJB
	 * @param launcher
	 */
	public void setLauncher(ServiceLauncher launcher) {
		this.launcher = launcher;
	}

	/**
	 * Método invocado en initializingBean
	 */
	public void afterPropertiesSet() {
		if (log.isInfoEnabled()) log.info("Iniciando el servicio de Trabajos Asincronos");

		if (this.dataSource == null) {
			throw new IllegalArgumentException("No se ha configurado el datasource de Trabajos Asincronos");
		}

		if (this.trabajosConnectionFactory == null) {
			throw new IllegalArgumentException("No se ha configurado el Queue Connection Factory de Trabajos Asincronos");
		}

		if (this.colaTrabajos == null) {
			throw new IllegalArgumentException("No se ha configurado la cola Trabajos Asincronos");
		}

		if (this.nomAplicacion == null) {
			throw new IllegalArgumentException("No se ha establecido el nombre de la aplicaci\ufffdn en Trabajos Asincronos");
		}

		if (this.dispatcher == null) {
			throw new IllegalArgumentException("No se ha establecido el dispatcher en Trabajos Asincronos");
		}

		if (this.launcher == null) {
			throw new IllegalArgumentException("No se ha establecido el EJBLauncher en Trabajos Asincronos");
		}

		if (this.gestorErrores == null) {
			throw new IllegalArgumentException("No se ha establecido el gestorErrores en Trabajos Asincronos");
		}

		// Created only after all checks pass; until then persistencia is null.
		this.persistencia = new Persistencia(dataSource);
	}

}

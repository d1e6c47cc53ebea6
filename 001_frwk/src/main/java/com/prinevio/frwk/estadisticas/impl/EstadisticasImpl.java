/*
 * Collects per-transaction timing and size statistics, aggregates them per time interval, and
 * ships them as XML chunks either to a JMS queue or to an HTTP URL. Request threads call
 * registrarTiempoOperacion, which checks the configured time threshold and offers each result to a
 * bounded queue. A single consumer thread drains that queue into procesarResultadoTransaccion,
 * which rolls the period through actualizarHashmaps and updates the shared metrics maps. A
 * scheduled TareaEnvioMq runs periodically, and on shutdown it runs once more. afterPropertiesSet
 * must run first, with entorno already set, and the shared maps are touched only from synchronized
 * methods.
 */
package com.prinevio.frwk.estadisticas.impl;

import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.estadisticas.MetricasTransaccion;
import com.prinevio.frwk.estadisticas.Transaccion;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.utils.HttpUtils;
import com.prinevio.frwk.utils.XmlUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Spring drives the lifecycle: afterPropertiesSet starts the consumer thread and loads the
 * configuration, and destroy stops the executors.
 */
public class EstadisticasImpl implements Estadisticas, DisposableBean,InitializingBean, Gestionable {

	private static Log log = LogFactory.getLog(EstadisticasImpl.class);

	/**
	 * Default capacity of the internal result queue; setTamBuffer only has an effect if it is
	 * called before afterPropertiesSet builds the queue.
	 */
	private static final int CONF_MAX_MENSAJES_COLA = 1024;
	private Properties properties;
	// Configuración de estadisticas en formato XML
	private String xmlConfig;
	/**
	 * Built in afterPropertiesSet from dataSource, nomAplicacion and properties; it reads and
	 * writes the persistent XML configuration.
	 */
	private LectorBD lectorBD;
	private DataSource dataSource;
	/**
	 * Starts as a default Config so its getters work before any XML is loaded;
	 * setConfiguracionTemporal replaces the whole object rather than mutating it.
	 */
	private Config estadConfig = new Config();
	/**
	 * Bounded buffer between the request threads that produce results and the single consumer
	 * thread; when it is full, new results are dropped.
	 */
	private BlockingQueue<ResultadoTransaccion> estadQueue;
	private ExecutorService executorService;
	private ConsumidorEstadisticas procesadorEstadisticas;
	private ScheduledExecutorService scheduledExecutorService;
	private TareaEnvioMq tareaEnvioMQ;
	/**
	 * Keyed by the list of transaction names; each value holds accumulated totals plus the values
	 * for the current period only.
	 */
	private HashMap<List<String>, MetricasTransaccion> htMetricas;
	/**
	 * Snapshot of the finished period taken on rollover; enviarMetricasAMQ sends it once and then
	 * sets it to null.
	 */
	private HashMap<List<String>, MetricasTransaccion> htMetricasAnterior;
	/**
	 * Starts at -1 so the first actualizarHashmaps call always detects a change, because
	 * calcularIntervaloActual never returns a negative value.
	 */
	private int intervaloActual = -1;
	/**
	 * Period bounds in epoch milliseconds, computed in actualizarHashmaps and written as the
	 * inicioperiodo/finperiodo attributes.
	 */
	private long tiempoInicialPeriodo;
	private long tiempoFinalPeriodo;
	private long tiempoInicialPeriodoAnterior;
	private long tiempoFinalPeriodoAnterior;
	private String nomServidor;
	private QueueConnectionFactory queueConnectionFactory;
	private String nomAplicacion;
	private Queue colaEstadisticas;
	private URL urlEstadisticasFramework;
	private FrwkDispatcher dispatcher;
	private GestorErrores gestorErrores;
	private Entorno entorno;
	@Autowired(required = false)
	@Qualifier("contextJNDI")
	private Context jndiContext;

	/**
	 * JNDI names that afterPropertiesSet looks up only when neither a queue nor a URL was
	 * injected.
	 */
	static final String QCF_ESTADISTICAS = "jms/00genQCF";
	static final String COLA_ESTADISTICAS = "jms/00genFwk_WebEaiEstadistica1Q";
	static final String URL_ESTADISTICAS = "url/fwkEstadisticasURL";

	public URL getUrlEstadisticasFramework() {
		return urlEstadisticasFramework;
	}

	public void setUrlEstadisticasFramework(URL urlEstadisticasFramework) {
		this.urlEstadisticasFramework = urlEstadisticasFramework;
	}

	private int tamBuffer = CONF_MAX_MENSAJES_COLA;

	/**
	 * Compares against the maximum of the log condition registered for this type; types without a
	 * condition, and a null condition map, are ignored. The limit is strict: with a maximum of
	 * 1000, a size of 1000 passes and 1001 is reported. The method reports through gestorErrores
	 * and never throws itself.
	 */
	public void controlTamanoMaximo(String tipo, long tamano) {
		Map<String, CondicionLog> conds = getCondicionesLog();
		if (conds == null) {
			return;
		}
		if (conds.containsKey(tipo)) {
			CondicionLog condLog = conds.get(tipo);

			long tamanoMax = condLog.getTamanoMaximo();
			if (tamano > tamanoMax) {
				if (gestorErrores != null) {
					gestorErrores
							.tratarExcepcion(new TamanoExcesivoOperacionException(
									"La operaci\u00f3n supera el tama\u00f1o m\u00e1ximo configurado para generar log de alertas. Tama\u00f1o total: "
											+ tamano));
				} else {
					log.warn("El servicio de estad\u00edsticas no tiene configurada la dependencia con gesti\u00f3n de errores");
				}
			}

		}
	}

	public Map<String, CondicionLog> getCondicionesLog() {
		return estadConfig.getCondicionesLog();
	}

	public Set<String> getTiposEstadisticas() {
		return estadConfig.getTiposEstadisticas();
	}

	public Set<List<String>> getRutasActivas() {
		return estadConfig.getRutasActivas();
	}

	public void setTamBuffer(int tamBuffer) {
		this.tamBuffer = tamBuffer;
	}

	@Override
	public Transaccion getTransaccion() {
		return new TransaccionImpl(this);
	}

	/**
	 * Rebuilds a map keyed by the concatenated transaction names for JMX. It is synchronized so
	 * the iteration cannot race with the consumer thread, and if two keys concatenate to the same
	 * text, the later one overwrites the earlier.
	 */
	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, HashMap<String, Object>> getHtMetricasJMX() {

		HashMap<String, HashMap<String, Object>> m = new HashMap<String, HashMap<String, Object>>();

		HashMap<String, Object> metrica;
		for (MetricasTransaccion datosTrans : htMetricas.values()) {
			String operacion = datosTrans.getNombresTransaccionConcatenados();
			metrica = (HashMap<String, Object>) datosTrans.toMap();
			m.put(operacion, metrica);
		}

		return m;
	}

	@Override
	public Map<List<String>, MetricasTransaccion> getHtMetricas() {
		return htMetricas;
	}

	int getNivelEstadisticas() {
		return estadConfig.getNivelEstadisticas();
	}

	long getTiempoExcesivoOperacion() {
		return estadConfig.getTiempoExcesivoOperacion();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The order matters: tareaEnvioMQ must exist before cargaConfiguracion, because
	 * setConfiguracionTemporal schedules that instance. The final actualizarHashmaps sets the
	 * first period bounds.
	 */
	public void afterPropertiesSet() {

		if (log.isInfoEnabled()) {
			log.info("Iniciando Servicio de Estadisticas");
		}

		// At least one source is required for LectorBD.
		if (dataSource == null && properties == null) {
			throw new FrwkInternalRuntimeException(
					"Debe informarse el atributo properties o el datatasource.");
		}
		lectorBD = new LectorBD(dataSource, nomAplicacion, properties);

		// If the connection factory lookup fails, the URL is tried next. If the factory is found
		// but the queue is not, queueConnectionFactory stays set, colaEstadisticas stays null, and
		// the URL lookup still runs.
		if (colaEstadisticas == null && urlEstadisticasFramework == null) {
			try {
				if (jndiContext == null)
					jndiContext = new InitialContext();
				queueConnectionFactory = (QueueConnectionFactory) jndiContext.lookup(QCF_ESTADISTICAS);
				colaEstadisticas = (Queue) jndiContext.lookup(COLA_ESTADISTICAS);
			} catch (NamingException e) {
				log.info("No se encuentra " + QCF_ESTADISTICAS + " " + COLA_ESTADISTICAS);
				try {
					urlEstadisticasFramework = (URL) jndiContext.lookup(URL_ESTADISTICAS);
				} catch (NamingException ex) {
					log.info("No se encuentra " + URL_ESTADISTICAS);
				}
			} catch (Throwable e) {
				log.info(
						"No se puede acceder al InitialContext, continuamos sin valores de servidor de estad\u00edsticas",
						e);
			}
		}

		// Throws NullPointerException if entorno was not injected before this callback.
		nomServidor = entorno.getNombreServidor();
		htMetricas = new HashMap<List<String>, MetricasTransaccion>();
		// crear cola bloqueante de estadisticas
		estadQueue = new LinkedBlockingQueue<ResultadoTransaccion>(tamBuffer);
		log.info("Cola de estad\u00edsticas:" + colaEstadisticas);
		log.info("Url de estad\u00edsticas:" + urlEstadisticasFramework);

		// arrancar hilo procesador de estadisticas
		procesadorEstadisticas = new ConsumidorEstadisticas(estadQueue, this);
		// A single thread keeps results processed one at a time, in queue order.
		executorService = Executors.newSingleThreadExecutor();
		executorService.submit(procesadorEstadisticas);
		// Tarea de envío a MQ o WS, planificada al cargar la configuración
		tareaEnvioMQ = new TareaEnvioMq(this);
		cargaConfiguracion();
		actualizarHashmaps();
	}

	/**
	 * If a scheduler was ever created, it is stopped and the send task runs once on the calling
	 * thread to flush the final metrics. This can also happen when the last configuration created
	 * no scheduler, because the field still holds the one that was shut down.
	 */
	public void destroy() {

		executorService.shutdown();

		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			tareaEnvioMQ.run();
		}

	}

	/**
	 * Cambia el periodo de los mapas si el intervalo actual ha cambiado
	 */
	@SuppressWarnings("unchecked")
	public synchronized void actualizarHashmaps() {

		int intervaloCalculado = calcularIntervaloActual();
		if (intervaloCalculado != intervaloActual) {
			if (log.isDebugEnabled()) {
				log.debug("Detectado cambio de periodo, moviendo datos al periodo anterior");
			}
			intervaloActual = intervaloCalculado;
			htMetricasAnterior = new HashMap<List<String>, MetricasTransaccion>(
					htMetricas);
			tiempoInicialPeriodoAnterior = tiempoInicialPeriodo;
			tiempoFinalPeriodoAnterior = tiempoFinalPeriodo;
			// Calculamos el tiempo inicial y final del periodo
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 0);
			// Los minutos se ajustan al inicio y al final del intervalo
			cal.set(Calendar.MINUTE, intervaloActual
					* estadConfig.getPeriodoTomaMetricas());
			tiempoInicialPeriodo = cal.getTime().getTime();

			cal.set(Calendar.MINUTE, (intervaloActual + 1)
					* estadConfig.getPeriodoTomaMetricas());
			tiempoFinalPeriodo = cal.getTime().getTime();

			for (Map.Entry<List<String>, MetricasTransaccion> pair : htMetricas
					.entrySet()) {
				MetricasTransaccion datosTransOri = pair.getValue();
				MetricasTransaccion datosTransNew = new MetricasTransaccion();
				datosTransNew.setNombresTransaccion(datosTransOri
						.getNombresTransaccion());
				datosTransNew.setNumEjecucionesAcum(datosTransOri
						.getNumEjecucionesAcum());
				datosTransNew.setNumErroresAcum(datosTransOri
						.getNumErroresAcum());
				datosTransNew.setTiempoMaximoAcum(datosTransOri
						.getTiempoMaximoAcum());
				datosTransNew
						.setTiempoMedioAcum(datosTransOri.getTiempoMedioAcum());
				datosTransNew.setTiempoMinimoAcum(datosTransOri
						.getTiempoMinimoAcum());
				datosTransNew.setTamanoMaximoAcum(datosTransOri
						.getTamanoMaximoAcum());
				datosTransNew
						.setTamanoMedioAcum(datosTransOri.getTamanoMedioAcum());
				datosTransNew.setTamanoMinimoAcum(datosTransOri
						.getTamanoMinimoAcum());

				datosTransNew.setNumEjecucionesPeriodo(0);
				datosTransNew.setNumErroresPeriodo(0);
				datosTransNew.setTiempoMaximoPeriodo(0);
				datosTransNew.setTiempoMedioPeriodo(0);
				datosTransNew.setTiempoMinimoPeriodo(Long.MAX_VALUE);
				datosTransNew.setTamanoMaximoPeriodo(0);
				datosTransNew.setTamanoMedioPeriodo(0);
				datosTransNew.setTamanoMinimoPeriodo(Long.MAX_VALUE);
				// Replacing the value rather than mutating it keeps the snapshot in
				// htMetricasAnterior unchanged.
				pair.setValue(datosTransNew);
			}

		}

	}

	/**
	 * Calcula el interval al que pertenece el minuto actual segun el periodo de
	 * toma de datos Intervalo i = [i*tiempoMedicion, (i+1)* tiempoMedicion-1]
	 *
	 * @return intervalo al que pertenece el minuto actual
	 */
	private int calcularIntervaloActual() {
		return Calendar.getInstance().get(Calendar.MINUTE)
				/ estadConfig.getPeriodoTomaMetricas();
	}

	public Map<List<String>, MetricasTransaccion> getHtMetricasAnterior() {
		return htMetricasAnterior;
	}

	/**
	 * Devuelve el tiempo final del periodo actual
	 *
	 * @return Tiempo final del perdiodo actual
	 */
	@Override
	public long getTiempoFinalPeriodo() {
		return tiempoFinalPeriodo;
	}

	/**
	 * Devuelve el tiempo inicial del periodo actual
	 *
	 * @return Tiempo inicial del perdiodo actual
	 */
	@Override
	public long getTiempoInicialPeriodo() {
		return tiempoInicialPeriodo;
	}

	public void setQueueConnectionFactory(QueueConnectionFactory qcf) {
		queueConnectionFactory = qcf;
	}

	public void setNomAplicacion(String n) {
		nomAplicacion = n;
	}

	/**
	 * A null result keeps the default Config. Parse or validation failures are logged, and the
	 * previous configuration stays in place.
	 */
	private void cargaConfiguracion() {
		try {
			String tempConfig = lectorBD.readBD();
			if (tempConfig != null) {
				setConfiguracionTemporal(tempConfig);
			}
		} catch (Exception e) {
			// por si hay algún error en el parseo
			log.warn("No se pudo cargar la configuraci\u00f3n de estad\u00edsticas!!", e);
		}
	}

	@Override
	public void setConfiguracionTemporal(String config) {

		Config tempConfig = lectorBD.xmlToConfig(config);
		if (log.isInfoEnabled())
			log.info("actualizando configuracion de estadisticas: " + tempConfig);
		tempConfig.checkConfig();
		if (scheduledExecutorService != null) {
			if (log.isDebugEnabled()) {
				log.debug(
						"Eliminado executor planificado para la tarea de env\u00edo a MQ o WS");
			}
			scheduledExecutorService.shutdown();
		}
		estadConfig = tempConfig;
		xmlConfig = config;

		if (estadConfig.getPeriodoEnvioMq() > 0 && colaEstadisticas != null) {
			if (log.isDebugEnabled()) {
				log.debug("Creando executor planificado para la tarea de env\u00edo a MQ");
			}
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(tareaEnvioMQ,
					estadConfig.getPeriodoEnvioMq() * 60,
					estadConfig.getPeriodoEnvioMq() * 60, TimeUnit.SECONDS);
		} else if (estadConfig.getPeriodoEnvioWs() > 0
				&& urlEstadisticasFramework != null) {
			if (log.isDebugEnabled()) {
				log.debug("Creando executor planificado para la tarea de env\u00edo a WS");
			}
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(tareaEnvioMQ,
					estadConfig.getPeriodoEnvioWs() * 60,
					estadConfig.getPeriodoEnvioWs() * 60, TimeUnit.SECONDS);
		}
	}

	@Override
	public String getConfiguracionTemporal() {
		return xmlConfig;
	}

	public void setColaEstadisticas(Queue c) {
		colaEstadisticas = c;
	}

	/**
	 * Reads the stored XML fresh each time; it does not reflect the configuration currently in
	 * use.
	 */
	@Override
	public String getConfiguracionPersistente() {
		return lectorBD.readBD();
	}

	/**
	 * Only persists the XML; it takes effect when refrescarConfiguracion or
	 * setConfiguracionTemporal applies it.
	 */
	@Override
	public void setConfiguracionPersistente(String configuracion) {
		lectorBD.writeBD(configuracion);
	}

	public void setProperties(Properties p) {
		properties = p;
	}

	/**
	 * Almacena en la cola los tiempos de ejecucion de una transacción para ser
	 * guardados en el hashmap correspondiente.
	 *
	 * @param result
	 *          Resultado de la transaccion, con el tiempo en nanosegundos
	 */
	void registrarTiempoOperacion(ResultadoTransaccion result) {
		// caso de existir, comprobar si el tiempo es mayor a tiempoExcesivoOperacion
		if (getTiempoExcesivoOperacion() > 0
				&& result.getTiempo() > getTiempoExcesivoOperacion()) {
			if (gestorErrores != null) {
				gestorErrores
						.tratarExcepcion(new TiempoExcesivoOperacionException(
								"La operaci\u00f3n supera el tiempo m\u00e1ximo configurado para generar log de alertas. Tiempo total: "
										+ (result.getTiempo() / Config.NANOSEGUNDOS) + "s"));
			} else {
				log.warn("El servicio de estad\u00edsticas no tiene configurada la dependencia con gesti\u00f3n de errores");
			}
		}
		// offer returns false immediately when the queue is full, so the result is lost and only a
		// warning is logged.
		if (!estadQueue.offer(result)) {
			log.warn("No se pudo escribir el tiempo en la cola interna de estad\u00edsticas");
		}
	}

	/**
	 * Este método se llama desde el hilo consumidor, el cual va sacando
	 * progresivamente los tiempos del buffer interno y los almacena en el mapa
	 * de metricas.
	 *
	 * @param result
	 *          Resultado de la transaccion
	 */
	@SuppressWarnings("unchecked")
	synchronized void procesarResultadoTransaccion(ResultadoTransaccion result) {

		List<String> nombresTrans = result.getNombresTransaccion();
		long tiempoEjecucion = result.getTiempo();
		long tamano = result.getTamano();
		boolean isCorrecto = result.isCorrecto();

		if (log.isDebugEnabled()) {
			log.debug("Guardando estadisticas tran:" + nombresTrans + " tiempo:"
					+ tiempoEjecucion + " tama\u00f1o:" + tamano + " correcto:" + isCorrecto);
		}
		actualizarHashmaps();

		MetricasTransaccion mt = htMetricas.get(nombresTrans);

		if (mt != null) {
			long numEjecucionesAcum = mt.getNumEjecucionesAcum() + 1;
			long numEjecucionesPeriodo = mt.getNumEjecucionesPeriodo() + 1;

			mt.setNumEjecucionesAcum(numEjecucionesAcum);
			mt.setNumEjecucionesPeriodo(numEjecucionesPeriodo);
			mt.setTiempoMedioAcum((mt.getTiempoMedioAcum()
					* (numEjecucionesAcum - 1) + tiempoEjecucion)
					/ numEjecucionesAcum);
			mt.setTiempoMedioPeriodo((mt.getTiempoMedioPeriodo()
					* (numEjecucionesPeriodo - 1) + tiempoEjecucion)
					/ numEjecucionesPeriodo);
			mt.setTamanoMedioAcum((mt.getTamanoMedioAcum()
					* (numEjecucionesAcum - 1) + tamano)
					/ numEjecucionesAcum);
			mt.setTamanoMedioPeriodo((mt.getTamanoMedioPeriodo()
					* (numEjecucionesPeriodo - 1) + tamano)
					/ numEjecucionesPeriodo);
			if (!isCorrecto) {
				mt.setNumErroresAcum(mt.getNumErroresAcum() + 1);
				mt.setNumErroresPeriodo(mt.getNumErroresPeriodo() + 1);
			}
			if (tiempoEjecucion > mt.getTiempoMaximoAcum())
				mt.setTiempoMaximoAcum(tiempoEjecucion);
			if (tiempoEjecucion > mt.getTiempoMaximoPeriodo())
				mt.setTiempoMaximoPeriodo(tiempoEjecucion);

			if (tamano > mt.getTamanoMaximoAcum())
				mt.setTamanoMaximoAcum(tamano);
			if (tamano > mt.getTamanoMaximoPeriodo())
				mt.setTamanoMaximoPeriodo(tamano);

			if (tiempoEjecucion < mt.getTiempoMinimoAcum())
				mt.setTiempoMinimoAcum(tiempoEjecucion);
			if (tiempoEjecucion < mt.getTiempoMinimoPeriodo())
				mt.setTiempoMinimoPeriodo(tiempoEjecucion);

			if (tamano < mt.getTamanoMinimoAcum())
				mt.setTamanoMinimoAcum(tamano);
			if (tamano < mt.getTamanoMinimoPeriodo())
				mt.setTamanoMinimoPeriodo(tamano);

		} else {
			// First sample for this key; the error counters keep the MetricasTransaccion defaults
			// when the call succeeded.
			mt = new MetricasTransaccion();
			mt.setNombresTransaccion(nombresTrans);
			mt.setNumEjecucionesAcum(1);
			mt.setNumEjecucionesPeriodo(1);
			mt.setTiempoMinimoAcum(tiempoEjecucion);
			mt.setTiempoMedioAcum(tiempoEjecucion);
			mt.setTiempoMaximoAcum(tiempoEjecucion);
			mt.setTamanoMinimoAcum(tamano);
			mt.setTamanoMedioAcum(tamano);
			mt.setTamanoMaximoAcum(tamano);
			mt.setTiempoMinimoPeriodo(tiempoEjecucion);
			mt.setTiempoMedioPeriodo(tiempoEjecucion);
			mt.setTiempoMaximoPeriodo(tiempoEjecucion);
			mt.setTamanoMinimoPeriodo(tamano);
			mt.setTamanoMedioPeriodo(tamano);
			mt.setTamanoMaximoPeriodo(tamano);
			if (!isCorrecto) {
				mt.setNumErroresAcum(1);
				mt.setNumErroresPeriodo(1);
			}

			htMetricas.put(nombresTrans, mt);
		}

	}

	public FrwkDispatcher getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(FrwkDispatcher d) {
		dispatcher = d;
	}

	/**
	 * Rolls the period first so a just-finished interval gets captured. The previous period is
	 * sent once and cleared, while the current period is sent on every run with its partial
	 * values.
	 */
	synchronized void enviarMetricasAMQ() {
		if (log.isDebugEnabled()) {
			log.debug("Enviando estadisticas a MQ...");
		}
		actualizarHashmaps();
		if (htMetricasAnterior != null) {
			enviarMapAMQ(nomServidor, nomAplicacion, htMetricasAnterior,
					tiempoInicialPeriodoAnterior, tiempoFinalPeriodoAnterior);
			htMetricasAnterior = null;
		}
		// se envían también las métricas del periodo actual
		enviarMapAMQ(nomServidor, nomAplicacion, htMetricas, tiempoInicialPeriodo,
				tiempoFinalPeriodo);
	}

	/**
	 * Builds one XML document per chunk, repeating the same header and footer in each. Dates use
	 * the default time zone, and its ID goes in the timezone attribute. Only entries with
	 * executions in the period are written. Example: 95 active transactions produce messages of
	 * 40, 40 and 15.
	 */
	private void enviarMapAMQ(String servidor, String aplicacion,
			Map<List<String>, MetricasTransaccion> htm, long tip, long tfp) {
		final String APLICACION = "aplicacion";
		final String SERVIDOR = "servidor";
		final String INICIOPERIODO = "inicioperiodo";
		final String FINPERIODO = "finperiodo";
		final String TIMEZONE = "timezone";
		final String TRANSACCIONES = "transacciones";
		final String TRANSACCION = "transaccion";

		final String NOMBRE = "nombre";

		final String TIEMPOMEDIOACUM = "tiempomedioacum";
		final String TIEMPOMINIMOACUM = "tiempominimoacum";
		final String TIEMPOMAXIMOACUM = "tiempomaximoacum";
		final String TIEMPOMEDIOPERIODO = "tiempomedioperiodo";
		final String TIEMPOMINIMOPERIODO = "tiempominimoperiodo";
		final String TIEMPOMAXIMOPERIODO = "tiempomaximoperiodo";

		final String TAMANOMEDIOACUM = "tamanomedioacum";
		final String TAMANOMINIMOACUM = "tamanominimoacum";
		final String TAMANOMAXIMOACUM = "tamanomaximoacum";
		final String TAMANOMEDIOPERIODO = "tamanomedioperiodo";
		final String TAMANOMINIMOPERIODO = "tamanominimoperiodo";
		final String TAMANOMAXIMOPERIODO = "tamanomaximoperiodo";

		final String NUMEROEJECUCIONESACUMULADAS = "numeroejecucionesacum";
		final String NUMEROEJECUCIONESPERIODO = "numeroejecucionesperiodo";
		final String NUMEROERRORESACUM = "numeroerroresacum";
		final String NUMEROERRORESPERIODO = "numeroerroresperiodo";

		// fecha inicial
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String strTiempoInicial = dateFormat.format(new Date(tip));
		String strTiempoFinal = dateFormat.format(new Date(tfp));
		String timeZone = TimeZone.getDefault().getID();

		StringBuilder cabecera = new StringBuilder("");
		cabecera.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		cabecera.append("<");
		cabecera.append(TRANSACCIONES);
		cabecera.append(" ");
		cabecera.append(APLICACION);
		cabecera.append("=\"");
		cabecera.append(aplicacion);
		cabecera.append("\" ");
		cabecera.append(SERVIDOR);
		cabecera.append("=\"");
		cabecera.append(servidor);
		cabecera.append("\" ");
		cabecera.append(INICIOPERIODO);
		cabecera.append("=\"");
		cabecera.append(strTiempoInicial);
		cabecera.append("\" ");
		cabecera.append(FINPERIODO);
		cabecera.append("=\"");
		cabecera.append(strTiempoFinal);
		cabecera.append("\" ");
		cabecera.append(TIMEZONE);
		cabecera.append("=\"");
		cabecera.append(timeZone);
		cabecera.append("\">");
		cabecera.append('\n');

		StringBuilder pie = new StringBuilder("");
		pie.append("</");
		pie.append(TRANSACCIONES);
		pie.append(">");
		pie.append('\n');

		int contador = 0;
		StringBuilder result = new StringBuilder("");
		for (MetricasTransaccion datosTrans : htm.values()) {
			// solo las transacciones con ejecuciones en el periodo
			if (datosTrans.getNumEjecucionesPeriodo() != 0) {

				result.append("<");
				result.append(TRANSACCION);
				result.append(" ");
				result.append(NOMBRE);
				result.append("=\"");
				result.append(datosTrans.getNombresTransaccionConcatenados());
				result.append("\" ");

				result.append(TIEMPOMEDIOACUM);
				result.append("=\"");
				result.append(datosTrans.getTiempoMedioAcum());
				result.append("\" ");
				result.append(TIEMPOMINIMOACUM);
				result.append("=\"");
				result.append(datosTrans.getTiempoMinimoAcum());
				result.append("\" ");
				result.append(TIEMPOMAXIMOACUM);
				result.append("=\"");
				result.append(datosTrans.getTiempoMaximoAcum());
				result.append("\" ");

				result.append(TIEMPOMEDIOPERIODO);
				result.append("=\"");
				result.append(datosTrans.getTiempoMedioPeriodo());
				result.append("\" ");
				result.append(TIEMPOMINIMOPERIODO);
				result.append("=\"");
				// Long.MAX_VALUE is the "no sample yet" sentinel and is written as 0.
				if (datosTrans.getTiempoMinimoPeriodo() == Long.MAX_VALUE) {
					result.append(0);
				} else {
					result.append(datosTrans.getTiempoMinimoPeriodo());
				}
				result.append("\" ");
				result.append(TIEMPOMAXIMOPERIODO);
				result.append("=\"");
				result.append(datosTrans.getTiempoMaximoPeriodo());
				result.append("\" ");

				result.append(TAMANOMEDIOACUM);
				result.append("=\"");
				result.append(datosTrans.getTamanoMedioAcum());
				result.append("\" ");
				result.append(TAMANOMINIMOACUM);
				result.append("=\"");
				result.append(datosTrans.getTamanoMinimoAcum());
				result.append("\" ");
				result.append(TAMANOMAXIMOACUM);
				result.append("=\"");
				result.append(datosTrans.getTamanoMaximoAcum());
				result.append("\" ");

				result.append(TAMANOMEDIOPERIODO);
				result.append("=\"");
				result.append(datosTrans.getTamanoMedioPeriodo());
				result.append("\" ");
				result.append(TAMANOMINIMOPERIODO);
				result.append("=\"");
				if (datosTrans.getTamanoMinimoPeriodo() == Long.MAX_VALUE) {
					result.append(0);
				} else {
					result.append(datosTrans.getTamanoMinimoPeriodo());
				}
				result.append("\" ");
				result.append(TAMANOMAXIMOPERIODO);
				result.append("=\"");
				result.append(datosTrans.getTamanoMaximoPeriodo());
				result.append("\" ");

				result.append(NUMEROEJECUCIONESACUMULADAS);
				result.append("=\"");
				result.append(datosTrans.getNumEjecucionesAcum());
				result.append("\" ");
				result.append(NUMEROEJECUCIONESPERIODO);
				result.append("=\"");
				result.append(datosTrans.getNumEjecucionesPeriodo());
				result.append("\" ");
				result.append(NUMEROERRORESACUM);
				result.append("=\"");
				result.append(datosTrans.getNumErroresAcum());
				result.append("\" ");
				result.append(NUMEROERRORESPERIODO);
				result.append("=\"");
				result.append(datosTrans.getNumErroresPeriodo());
				result.append("\"/>\n");
				contador++;
				// enviamos bloques de 40 transacciones
				if (contador == 40) {
					StringBuilder mensaje = new StringBuilder();
					mensaje.append(cabecera);
					mensaje.append(result);
					mensaje.append(pie);
					enviarMensajeDeTexto(mensaje.toString());
					result = new StringBuilder();
					contador = 0;
				}

			}
		}

		// enviamos los restantes
		if (contador > 0) {
			StringBuilder mensaje = new StringBuilder();
			mensaje.append(cabecera);
			mensaje.append(result);
			mensaje.append(pie);
			enviarMensajeDeTexto(mensaje.toString());
		}
	}

	/**
	 * Opens a new connection for each message; closing the connection in finally also closes its
	 * session and sender. A JMSException is rethrown as a runtime exception, which aborts the rest
	 * of the chunk loop in enviarMapAMQ. With no queue, the message goes by HTTP POST as text/xml,
	 * and with no destination at all it is only logged.
	 */
	private void enviarMensajeDeTexto(String datos) {
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;

		if (colaEstadisticas != null) {// La configuración a través de MQ tiene
																		// preferencia sobre el webservice
			try {
				log.debug("Enviando estad\u00edsticas por MQ: " + datos);
				queueConnection = queueConnectionFactory.createQueueConnection();
				queueSession = queueConnection.createQueueSession(false,
						QueueSession.AUTO_ACKNOWLEDGE);
				queueSender = queueSession.createSender(colaEstadisticas);
				queueConnection.start();

				TextMessage mensaje = queueSession.createTextMessage();
				mensaje.setText(datos);

				queueSender.send(mensaje);
			} catch (JMSException e) {
				throw new FrwkInternalRuntimeException(e);
			} finally {
				if (queueConnection != null)
					try {
						queueConnection.close();
					} catch (JMSException e) {
						log.error("Error al cerrar la conexi\u00f3n", e);
					}
			}

		} else if (urlEstadisticasFramework != null) {

			HttpUtils.sendHttp(urlEstadisticasFramework.toString(), null, null, datos,
					"text/xml");
		} else {
			log.error("No se ha configurado ning\u00fan destino de estadisticas");
		}
	}

	/**
	 * Forwards a map built elsewhere under its own server and application names, using the same
	 * filter and chunking; this object's own maps are not touched.
	 */
	@Override
	public void setHtMetricasExternas(String servidor, String aplicacion,
			Map<List<String>, MetricasTransaccion> htm, long inicioPeriodo,
			long finPeriodo) {
		enviarMapAMQ(servidor, aplicacion, htm, inicioPeriodo, finPeriodo);
	}

	public GestorErrores getGestorErrores() {
		return gestorErrores;
	}

	public void setGestorErrores(GestorErrores ge) {
		gestorErrores = ge;
	}

	public Entorno getEntorno() {
		return entorno;
	}

	public void setEntorno(Entorno e) {
		entorno = e;
	}

	public void setContext(Context context) {
		jndiContext = context;
	}

	/**
	 * Applies the stored XML only when XmlUtils.areXmlEqual reports a difference. This avoids
	 * recreating the scheduler, which would restart its initial delay.
	 */
	@Override
	public void refrescarConfiguracion() {
		String xmlPersist = getConfiguracionPersistente();
		String xmlTemp = getConfiguracionTemporal();
		if (!XmlUtils.areXmlEqual(xmlTemp, xmlPersist)) {
			setConfiguracionTemporal(xmlPersist);
			if (log.isDebugEnabled()) {
				log.debug("Configuraci\u00f3n de estad\u00edsticas refrescada");
			}

		} else {
			if (log.isDebugEnabled()) {
				log.debug(
						"La configuraci\u00f3n de estad\u00edsticas no ha cambiado, descartando refresco");
			}
		}
	}

}

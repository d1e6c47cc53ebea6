/*
 * Holds the reload settings (active flag and period in milliseconds) and owns the single-thread
 * scheduler that runs Cargador. afterPropertiesSet must run after setProperties; it reads the
 * first Config from those properties. The Config can later be replaced by refrescarConfiguracion,
 * which rereads the properties, or by setConfiguracionTemporal, which takes XML. Each replacement
 * goes through actualizaParametros, which stops the old scheduler and starts a new one if reload
 * is active. Cargador reads config, confImpl and publisher back from this object.
 */
package com.prinevio.frwk.recarga.impl;

import com.prinevio.frwk.configuracion.impl.ConfiguracionImpl;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.instrumentacion.Gestionable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * Implementacion del servicio de recarga de configuracion
 * 
 *
 */
public class RecargaImpl implements Gestionable, InitializingBean, DisposableBean, ApplicationEventPublisherAware {

	private static Log log = LogFactory.getLog(RecargaImpl.class);
	private static final String CONF_PERIODO_RECARGA_CONFIG = "periodoRecargaConfig";
	private static final String CONF_RECARGA_ACTIVA = "recargaActiva";
	// Tipos de gestionables
	private Set<Gestionable> tipos = new HashSet<Gestionable>();
	private ConfiguracionImpl confImpl;
	private ApplicationEventPublisher publisher;
	private ScheduledExecutorService scheduledExecutorService;
	private Config config;
	private Properties properties;

	public void setPublisher(ApplicationEventPublisher publisher) {
		this.publisher = publisher;
	}
	
	public ApplicationEventPublisher getPublisher() {
		return publisher;
	}

	public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
		this.publisher = publisher;
	}

	public ConfiguracionImpl getConfImpl() {
		return confImpl;
	}

	public void setConfImpl(ConfiguracionImpl confImpl) {
		this.confImpl = confImpl;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}	

	public Set<Gestionable> getTipos() {
		return tipos;
	}
	
	public void setTipos(Set<Gestionable> t) {
		this.tipos = t;
	}
	

	public void refrescarConfiguracion() {
		Config configPersist = leerConfiguracion();
		Config configTemp = getConfig();
		
		// A Config is rebuilt only when the active flag or the period differs, so an unchanged
		// refresh does not restart the timer.
		if(configTemp.getActivo()==configPersist.getActivo() &&
			configTemp.getPeriodo()==configPersist.getPeriodo()) {
			if(log.isDebugEnabled())
				log.debug("La configuración de recarga no ha cambiado, descartando refresco");
			return;
		}

		config = configPersist;
		actualizaParametros();
		
		if(log.isDebugEnabled())
			log.debug("Configuración de recarga refrescada");
	}

	public void afterPropertiesSet() {
		config = leerConfiguracion();
		actualizaParametros();
	}

	public Config leerConfiguracion() {
		Config c = new Config();

		try {
			// Reload is active only when the value is "s" or "S"; a missing key defaults to "N",
			// and a value such as "si" counts as inactive.
			c.setActivo("s".equalsIgnoreCase(properties.getProperty(CONF_RECARGA_ACTIVA, "N")));
			// A missing period falls back to the Config default of 300000 ms. A value that is not
			// a number, such as "5min", is logged, and the period stays at 300000 while the active
			// flag already read is kept.
			String periodo = properties.getProperty(CONF_PERIODO_RECARGA_CONFIG,String.valueOf(c.getPeriodo()));
			c.setPeriodo(Long.parseLong(periodo));
		} catch (NumberFormatException e) {
			log.warn("El valor de " + CONF_PERIODO_RECARGA_CONFIG + " debe ser numerico", e);
		}

		return c;
	}

	/** Devuelve la configuracion almacenada */
	public String getConfiguracionPersistente() {
		// The stored configuration is reread from the properties each time, so it can differ from
		// the Config in use.
		return toXML(leerConfiguracion());
	}

	/** Devuelve la configuracion en uso en formato XML */
	public String getConfiguracionTemporal() {
		return toXML(config);
	}

	/**
	 * No implementado
	 */
	public void setConfiguracionPersistente(String configuracion) {
		throw new FrwkInternalRuntimeException("Metodo no implementado");
	}

	/**
	 * Establece la configuracion del servicio
	 */
	public void setConfiguracionTemporal(String configuracion) {
		// No comparison is made here, so the scheduler is always restarted, even for identical
		// XML.
		config = fromXML(configuracion);
		actualizaParametros();
	}

	private String toXML(Config o) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JAXBContext jaxbContext = JAXBContext.newInstance(Config.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.marshal(o, out);
			// The root element is named config, after the class, and its children are periodo and
			// activo.
			return out.toString();
		} catch (JAXBException e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}

	private Config fromXML(String xml) {
		try {
			// The string is turned into UTF-8 bytes for the stream reader; "UTF8" is an accepted
			// Java charset alias.
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF8"));
			JAXBContext jaxbContext = JAXBContext.newInstance(Config.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// Lectura sin DTD ni entidades externas
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = xif.createXMLStreamReader(is);
			// Unmarshalling through the restricted reader applies the DTD and entity settings; a
			// root element other than config fails the cast or the unmarshal.
			return (Config) jaxbUnmarshaller.unmarshal(reader);
		} catch (JAXBException e) {
			throw new FrwkInternalRuntimeException(e);
		} catch (XMLStreamException e) {
			throw new FrwkInternalRuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}
	
	private void actualizaParametros() {
		if (scheduledExecutorService != null) {
			if (log.isDebugEnabled())
				log.debug("Eliminado executor planificado para la tarea de recarga de configuraciones");
			// After shutdown, any future periodic runs are cancelled, but a Cargador that is
			// already running finishes. The reference is not cleared, so a later call may shut
			// down the same executor again.
			scheduledExecutorService.shutdown();
		}
		
		if(config.getActivo()) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The first reload happens one full period after scheduling, then every period; for
			// example, 300000 gives runs at 5, 10, 15 minutes. A period of zero or less makes
			// scheduleAtFixedRate throw IllegalArgumentException.
			scheduledExecutorService.scheduleAtFixedRate(new Cargador(this), config.getPeriodo(), config.getPeriodo(), TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	public void destroy() {
		// Called when the Spring context closes, so no reload runs after that.
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
	}
	

	public Config getConfig() {
		// This is null until afterPropertiesSet has run.
		return config;
	}

}

package com.prinevio.frwk.logging;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.utils.XmlUtils;

import java.io.StringReader;
import java.util.HashMap;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.apache.log4j.xml.Log4jEntityResolver;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Se encarga de configurar el Log4j. El arranque de la configuración se hace en caliente.
 * Implementa la interfaz {@link Gestionable} para poder recargar Log4J desde la consola de administración de la plataforma.
 * 
 */
public class Logging implements InitializingBean, Gestionable{

	/** Log4j */
	private static Log log = LogFactory.getLog(Logging.class);
	
	/** xml de configuración en temporal */
	private static String xmlConfig = null;
	
	/** Datasource */
	private DataSource ds;
	
	/** Nombre de aplicación */
	private String nomAplicacion;
	
	/** Lector de BBDD */
	private LectorBD lectorBD;
	
	public Logging() {
	}
	
	/**
	 * "root", in any case, selects the root logger. Any other name gets or creates the logger with
	 * that name.
	 */
	public HashMap<String, String> consultarNivelLogger(String logger) {
		Logger destino = null;
		if ("root".equalsIgnoreCase(logger))
			destino = Logger.getRootLogger();
		else
			destino = Logger.getLogger(logger);
		
		HashMap<String, String> result = new HashMap<String, String>();
		Level level = destino.getLevel();
		// "level" is empty when the logger has no level of its own. "effectiveLevel" is the one
		// inherited from its ancestors.
		result.put("level", level!=null ? destino.getLevel().toString() : "");
		result.put("effectiveLevel", destino.getEffectiveLevel().toString());
		return result;
	}
	
	public void modificarNivelLogger(String logger, String nivel){
		Logger destino = null;
		if ("root".equalsIgnoreCase(logger))
			destino = Logger.getRootLogger();
		else
			destino = Logger.getLogger(logger);
		
		// Names are matched ignoring case. Any other value leaves the level unchanged without
		// error.
		if ("INFO".equalsIgnoreCase(nivel))
			destino.setLevel(Level.INFO);
		else if ("DEBUG".equalsIgnoreCase(nivel))
			destino.setLevel(Level.DEBUG);
		else if ("ERROR".equalsIgnoreCase(nivel))
			destino.setLevel(Level.ERROR);
		else if ("FATAL".equalsIgnoreCase(nivel))
			destino.setLevel(Level.FATAL);
		else if ("ALL".equalsIgnoreCase(nivel))
			destino.setLevel(Level.ALL);
		else if ("OFF".equalsIgnoreCase(nivel))
			destino.setLevel(Level.OFF);
		else if ("WARN".equalsIgnoreCase(nivel))
			destino.setLevel(Level.WARN);
	}
	
	public void afterPropertiesSet(){
		// Without a datasource no table is read, and log4j keeps whatever configuration it already
		// had. The persistent getters and reloads then do nothing.
		if (ds == null) {
			log.warn("No se ha informado datasource para la configuración de Logging, continuando arranque con configuración por defecto...");
			//Configuración por defecto
			setConfiguracionTemporal(null);
		} else {
			//Configuración especial para la aplicación
			lectorBD = new LectorBD(ds, nomAplicacion);
			try{
				cargaConfiguracion();
			} catch (Exception e) {
				log.error("No pudo configurar log4j", e);
			}				
		}
	}
	
	public void destroy() {
	}
	
	/**
	 * Establece el nombre de la aplicación
	 * 
	 * @param nombreAplicacion el nombre de la aplicación
	 */
	public void setNomAplicacion(String nombreAplicacion) {
		nomAplicacion = nombreAplicacion;
	}
	
	/**
	 * Establece el datasource
	 * 
	 * @param dataSource el datasource
	 */
	public void setDataSource(DataSource dataSource) {
		ds = dataSource;
	}
	
	/**
	 * Realiza la carga de la configuracion de log4j
	 */
	private void cargaConfiguracion() {
		String tempConfig = lectorBD.readXML();
		setConfiguracionTemporal(tempConfig);
	}
	
	public String getConfiguracionTemporal() {
		return Logging.xmlConfig;
	}
	
	public void setConfiguracionTemporal(String configuracion) {
		log.info("Cargando configuracion de log4j: \n" + configuracion);
		// A null configuration only logs and changes nothing.
		if(configuracion != null){
			// Se lee antes de borrar la configuración en uso, que se conserva si el XML no es válido
			Element xml;
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// Lets documents that declare the log4j DTD be parsed.
				builder.setEntityResolver(new Log4jEntityResolver());
				xml = builder.parse(new InputSource(new StringReader(configuracion))).getDocumentElement();
			} catch (Exception e) {
				throw new FrwkInternalRuntimeException("Configuracion de log4j no valida", e);
			}
			// Resetting clears all appenders and levels. The new document is then the whole
			// configuration, not an overlay.
			LogManager.resetConfiguration();
			DOMConfigurator configurator = new DOMConfigurator();

			configurator.doConfigure(xml, LogManager.getLoggerRepository());
			
			// Recorded only after the configuration is applied. The field is static, so all
			// instances see the same value.
			Logging.xmlConfig = configuracion;
		}
	}

	public String getConfiguracionPersistente() {
		if (lectorBD!=null)
			return lectorBD.readXML();
		return null;
	}

	public void setConfiguracionPersistente(String configuracion) {
		if (lectorBD!=null)
			lectorBD.writeBD(configuracion);
	}
	
	/**
	 * Recarga la configuración persistente
	 */
	public void recargarConfiguracion() {
		//Recuperar configuración persistente
		if (lectorBD != null)
			cargaConfiguracion();
	}
	
	/**
	 * Recupera la configuración temporal
	 * @return configuración temporal
	 */
	public String recuperarConfiguracionTemporal() {
		return getConfiguracionTemporal();
	}
	
	/**
	 * Recupera la configuración persistente
	 * @return configuración persistente 
	 */
	public String recuperarConfiguracion() {
		return getConfiguracionPersistente();
	}
	
	/**
	 * Cambia la configuración (cargandola directamente en memoria sin persistirla)
	 * @param xml, configuracion
	 */
	public void recargarConfigurationXML(String xml) {
		setConfiguracionTemporal(xml);
	}
	
	/**
	 * Persiste la configuración (sin cargarla en memoria)
	 * @param configuracion
	 */
	public void writeXML(String configuracion) {
		setConfiguracionPersistente(configuracion);
	}
	
	/**
	 * Reloads only when the persisted XML differs from the one last applied, as judged by
	 * XmlUtils.areXmlEqual.
	 */
	public void refrescarConfiguracion() {
		if(lectorBD != null){
			// Obtiene el XML de la base de datos
			String xmlPersist = getConfiguracionPersistente();
			// Obtiene el XML que se está utilizando
			String xmlTemp = getConfiguracionTemporal();
	
			// Si la configuración ha cambiado, se recarga
			if (!XmlUtils.areXmlEqual(xmlTemp, xmlPersist)) {
				// A null persisted value changes nothing, since null is ignored when loading.
				setConfiguracionTemporal(xmlPersist);
				if(log.isDebugEnabled()) {
					log.debug("Configuración de logging refrescada");
				}
			} else
				if(log.isDebugEnabled()) {
					log.debug("La configuración de logging no ha cambiado, descartando refresco");
				}
		}
	}
}

package com.prinevio.frwk.configuracion.impl;

import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.utils.XmlUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.security.NoTypePermission;

import java.io.StringWriter;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Configuration service that loads properties once at startup from a LectorBD, a DataSource or a
 * Properties source. It exposes the live set as a singleton Properties bean.
 */
public class ConfiguracionImpl implements InitializingBean, Gestionable, FactoryBean {
	private static Log log = LogFactory.getLog(ConfiguracionImpl.class);
	
	private String nomAplicacion;
	private Properties datos;
	private LectorBD lectorBD;
	private DataSource dataSource;
	private Properties propiedades;

	/**
	 * Inyecta el mecanismo de lectura de informacion.
	 * Si se informa, no deben informarse dataSource ni nomAplicacion.
	 * @param lector
	 */
	public void setLectorBD(LectorBD lector){
		this.lectorBD=lector;
	}
	
	/**
	 * Establece las propiedades (en lugar del datasource).
	 * @param propiedades las propiedades.
	 */
	public void setPropiedades(Properties propiedades){
		this.propiedades=propiedades;
	}
	
	public String getProperty(String name){
		return datos.getProperty(name);
	}
	
	public String getProperty(String name, String defaultValue){
		return datos.getProperty(name, defaultValue);
	}
	
	/**
	 * 
	 * @return Devuelve los parametros
	 */
	public Properties getParamMap() {
		return datos;
	}
	
	/**
	 *  El modulo se informa de los datos necesarios
	 */
	public void afterPropertiesSet() {
		if (log.isInfoEnabled()){
			log.info("Iniciando Servicio de Configuracion");
		}
		
		// Only one source is used. An injected reader excludes nomAplicacion and dataSource;
		// otherwise nomAplicacion is required plus a dataSource or properties, and the dataSource
		// wins when both are set.
		if (lectorBD==null) { 
			if (nomAplicacion==null) {
				throw new IllegalArgumentException("Si no ha inyectado el lector, debe informarse nomAplicacion");
			}
			if (dataSource==null && propiedades == null) {
				throw new IllegalArgumentException("Si no ha inyectado el lector, debe informarse el dataSource o las propiedades");
			}
			if (dataSource != null) {
				this.lectorBD=new LectorBD(dataSource,nomAplicacion);
			} else if (propiedades != null) {
				this.lectorBD=new LectorBD(propiedades);
			}
		} else {
			if (nomAplicacion!=null || dataSource != null) { 
				throw new IllegalArgumentException("Si se informa el lectorBD no puede informar nomAplicacion ni datasource");
			}
		}
		
		// Loading runs during initialization, so a failing read makes the bean's creation fail.
		cargar();
	
		if (log.isDebugEnabled()){
			log.debug("Fin del inicio del servicio de configuracion");
		}
	}

	/**
	 * Inyección del dataSource para obtener de él la configuración
	 * 
	 * @param dataSource
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** 
	 * Inyección del parámetro con el nombre de la aplicación
	 * @param nombre
	 */
	public void setNomAplicacion(String nombre) {
		this.nomAplicacion = nombre;
	}
	
	/**
	 * Lee la configuración mediante el {@link #lectorBD} y actualiza los datos
	 *
	 */
	public void cargar() {
		log.info("Leyendo configuracion de la aplicacion "+nomAplicacion);
		
		// datos is reassigned to whatever the reader returns. setConfiguracionTemporal later
		// updates that object in place.
		datos=lectorBD.cargar();
	}
	
	/**
	 * Lee la configuracion persistida y la devuelve como un String XML
	 *
	 */
	public String getConfiguracionPersistente() {
		// Reads the persisted source again on every call instead of using the in-memory copy.
		return toXML(lectorBD.cargar());
	}
	
	/**
	 * Convierte la configuracion en memoria en un String XML
	 *
	 */
	public String getConfiguracionTemporal() {
		return toXML(datos);
	}
	
	/**
	 * Parsea el string de XML y persiste las propiedades resultantes
	 *
	 */
	public void setConfiguracionPersistente(String configuracion) {
		Properties datosTemp = fromXML(configuracion);
		lectorBD.salvar(datosTemp);
	}
	
	/**
	 * Parsea el string de XML y sustituye con el resultado los datos en memoria
	 *
	 */
	public void setConfiguracionTemporal(String configuracion) {
		Properties datosTemp = fromXML(configuracion);
		// The same instance is cleared and refilled under its own lock, so holders of
		// getProperties or getObject see the new values.
		synchronized (datos) {
			datos.clear();
			datos.putAll(datosTemp);
		}
	}
	
	/** 
	 * @return Devuelve las properties
	 */
	public Properties getProperties(){
		return datos;
	}
	
	/**
	 * Devuelve todo lo que se desea trabajar como si fuera un FactoryBean
	 */
	public Object getObject() throws Exception {
		return getProperties();
	}

	/**
	 * Devuelve el tipo de FactoryBean del que se trata
	 */
	public Class<?> getObjectType() {
		return Properties.class;
	}
	
	/**
	 * Devuelve true: el objeto creado por este FactoryBean es unico.
	 */
	public boolean isSingleton() {
		return true;
	}

	/**
	 * Funcion que convierte en un string la infomacion detallada de las properties
	 * Se utiliza xStream
	 * @param props Recibe las properties que hay que convertir
	 * 
	 */
	private String toXML(Properties props){
		XStream xStream = new XStream(new DomDriver());
		StringWriter sw= new StringWriter();
		// The declaration is written by hand because the marshalled output is only the element
		// tree.
		sw.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xStream.marshal(props, new PrettyPrintWriter(sw));
		
		return sw.toString();
	}
	
	/**
	 * Funcion que convierte un string obtenido del metodo toXML a un objeto Properties
	 * @param xml Contiene un string en xml
	 * 
	 */
	private Properties fromXML(String xml){
        XStream xStream = new XStream(new DomDriver());
        // Every type is denied, then only Properties and String are allowed, so XML naming any
        // other class is rejected instead of instantiated.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.allowTypes(new Class[] { Properties.class, String.class });
        return (Properties) xStream.fromXML(xml);
	}

	
	/** 
	 * Refresca la configuración en base a lo que hay en la base de datos
	 *
	 */
	public void refrescarConfiguracion() {
		String xmlPersist=getConfiguracionPersistente();
		String xmlTemp=getConfiguracionTemporal();
		
		// Compares the XML forms, and replaces the in-memory set only when they differ. The
		// replacement goes through setConfiguracionTemporal, so the same Properties object is
		// kept.
		if (!XmlUtils.areXmlEqual(xmlTemp,xmlPersist)){
			setConfiguracionTemporal(xmlPersist);
			if (log.isDebugEnabled()){
				log.debug("Configuración refrescada");
			}			
		}else if (log.isDebugEnabled()){
			log.debug("La configuración no ha cambiado, descartando refresco");
		}
	}	
}

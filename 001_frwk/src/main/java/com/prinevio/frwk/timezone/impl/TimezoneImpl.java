package com.prinevio.frwk.timezone.impl;

import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Implementacion por defecto del servicio de timezone.
 * <p>
 * Se inicializa el timezone con el valor especificado en el properties 'timezone' si existe.
 * Si no se ha especificado en el properties se utiliza el valor 'GMT' por defecto. 
 *
 */
public class TimezoneImpl implements InitializingBean {	
	
	private static Log logger = LogFactory.getLog(TimezoneImpl.class);
	
	private static final String CONF_TIMEZONE = "timezone";
	private static final String CONF_DEFAULT_TIMEZONE = "GMT";


	private Properties properties;

	/**
	 * Spring calls this after the setters, so properties is already injected when the timezone is
	 * applied.
	 */
	public void afterPropertiesSet() {
		if (logger.isInfoEnabled()) {
			logger.info("Iniciando el servicio de Timezone");
		}
		setTimezone();
	}
	
	/**
	 * Establece el timezone de la aplicación con el valor especificado en el properties o
	 * el valor 'GMT' si no existe.
	 *
	 */
	public void setTimezone(){
		String timezone;
		// Si no tenemos properties tomamos el valor por defecto
		if(properties != null){
			timezone = properties.getProperty(CONF_TIMEZONE, CONF_DEFAULT_TIMEZONE);
		}
		else{
			timezone = CONF_DEFAULT_TIMEZONE;
		}
		// setDefault changes the default zone for the whole JVM, not only for this bean.
		// getTimeZone returns GMT for an unrecognised ID, so a misspelt value silently ends up as
		// GMT.
		TimeZone.setDefault(TimeZone.getTimeZone(timezone));
		if (logger.isInfoEnabled()) {
			logger.info("Configuracion del timezone puesta a " + timezone);
		}
	}
	
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}

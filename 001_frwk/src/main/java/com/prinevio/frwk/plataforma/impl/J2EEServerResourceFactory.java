package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;

import java.net.URL;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacion de las operaciones comunes a todos los servidores J2EE
 *
 */
public abstract class J2EEServerResourceFactory {
	private static Log log = LogFactory.getLog(J2EEServerResourceFactory.class);

	// Contexto JNDI para acceso a URL
	protected Context context = null;

	/**
	 * getEnvName catches any Throwable from the lookup, but getUrlProvider only handles
	 * NamingException.
	 */
	public J2EEServerResourceFactory(Context context) {
		this.context = context;
	}

	/**
	 * Metodo que consulta por un Jndi o system property que indica el nombre del
	 * entorno/perfil Funcion para leer la property del entorno dada la clave
	 */
	protected String getEnvName(String systemProperty) {
		// A system property wins over JNDI. If neither yields a value, the result is
		// "desconocido".
		String nombreEntorno = DummyServerResourceFactory.DESCONOCIDO;
		if (System.getProperty(systemProperty) == null) {
			log.debug("No se encontró '" + systemProperty + "' en las propiedades del sistema.");
			try {
				// The same key is used as the JNDI name. A non-String value is logged by the
				// Throwable branch and the default is kept.
				nombreEntorno = (String) context.lookup(systemProperty);
				log.debug("JNDI '" + systemProperty + "' encontrado con valor '" + nombreEntorno + "'");
			} catch (NamingException e) {
				log.debug("No existe la variable JNDI " + systemProperty + ".");
			} catch (Throwable th) {
				log.error("Error al acceder a la variable JNDI " + systemProperty, th);
			}
		} else {
			nombreEntorno = System.getProperty(systemProperty);
		}
		return nombreEntorno;
	}

	/**
	 * Consulta un Url a partir del nombre indicando
	 * 
	 * @param urlAlias El alias del servicio a consultar
	 * @return el url del servicio JNDI devuelto
	 */
	protected String getUrlProvider(String urlAlias) {
		log.debug("Accedemos a Jndi para busqueda de Url provider de nombre:" + " url/" + urlAlias);
		try {
			// The lookup name gets the "url/" prefix, so alias "ws" becomes "url/ws". The bound
			// object must be a java.net.URL.
			URL url = (URL) context.lookup("url/" + urlAlias);
			return url.toString();
		} catch (javax.naming.NamingException e) {
			log.warn("No se encuentra el url provider url/" + urlAlias);
			return null;
		}
	}

	/**
	 * Obtiene los datos de autenticacion de servicio y los servicios desplegados
	 * 
	 * @return UriServiceInfo Devuelve un UriServiceInfo con los datos inicializados
	 */
	protected UriServiceInfo getServerUriServiceInfo(String serviceAlias) {
		String usuario = null;
		String password = null;
		String url = null;
		// Missing credentials do not stop the lookup; usuario and password stay null.
		try {
			DatosAutenticacionBasica datosAutenticacionBasica = this.getDatosAutenticacionBasica(serviceAlias);
			usuario = datosAutenticacionBasica.getUsuario();
			password = datosAutenticacionBasica.getPasswd();
		} catch (Throwable e) {
			log.warn("No se encuentra el alias J2C: " + serviceAlias);
		}

		// Asignamos el url
		url = this.getUrlProvider(serviceAlias);
		// The URL decides the result. Without a url/ binding this returns null even when
		// credentials exist.
		if (url != null)
			return new UriServiceInfo(usuario, password, url);
		return null;
	}

	/**
	 * Obtiene solo la url de los servicios registrados en Jndi
	 * 
	 * @return String Devuelve la url del servicio
	 */
	protected String getServerUriServiceUrl(String serviceAlias) {
		return this.getUrlProvider(serviceAlias);
	}

	// FUNCIONES ABSTRACTAS DE DEPENDENCIA A ESPECIFICOS

	/**
	 * Metodo abstracto. Cada servidor obtiene los datos de autenticacion del alias
	 */
	protected abstract DatosAutenticacionBasica getDatosAutenticacionBasica(String alias);

}

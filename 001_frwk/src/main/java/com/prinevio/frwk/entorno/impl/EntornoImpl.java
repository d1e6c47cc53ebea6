package com.prinevio.frwk.entorno.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.seguridad.Seguridad;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 
 * EntornoImpl
 * Implementacion generica del interface Entorno 
 * 
 **/
public class EntornoImpl implements Entorno, InitializingBean, Gestionable {

	/**
	 * Optional. When no "contextJNDI" bean is injected, afterPropertiesSet creates a default
	 * InitialContext.
	 */
	@Autowired(required = false)
	@Qualifier("contextJNDI")
	private Context context;

	/**
	 * Only read in afterPropertiesSet when the factory is built there. Set it before that call,
	 * and it has no effect if a factory was injected.
	 */
	private String systemProperty = "cell/persistent/entorno";
	private ServerResourceFactory resourceFactory = null;

	/**
	 * Obtiene el nombre logico del entorno donde se ejecuta la maquina
	 */
	public String getNombreEntorno() {
		// All getters delegate to resourceFactory. It stays null until afterPropertiesSet or
		// setResourceFactory runs, so earlier calls fail with NullPointerException.
		return resourceFactory.getNombreEntorno();
	}

	/** 
	 * Nombre del servidor en el que se ejecuta esta maquina
	 */
	public String getNombreServidor()  { return resourceFactory.getNombreServidor();}

	/**
	 * Devuelve la informacion para conectar el servicio pasado como argumento
	 * @param serviceAlias nombre logico del servicio
	 * @return la informacion de conexion del servicio
	 */
	public UriServiceInfo getUriServiceInfo(String serviceAlias) {return resourceFactory.getUriServiceInfo(serviceAlias);}

	public Entorno.TipoServidor getTipoServidor() { return resourceFactory.getTipoServidor();}

	/**
	 * Direccion IP de la maquina en la que reside la aplicacion
	 */
	public String getIp()  {  return resourceFactory.getIp(); }

	/**
	 * Puerto sin requerimientos de SSL del servidor donde se encuentra
	 */
	public String getHttpPort() { return resourceFactory.getHttpPort(); }

	/**
	 * Puerto con requerimientos de SSL del servidor donde se encuentra
	 */
	public String getHttpsPort() { return resourceFactory.getHttpsPort(); }

	/**
	 * Inicializa el contexto JNDI y la factoria de recursos del servidor
	 * si no se han inyectado previamente.
	 */

	@Override
	public void afterPropertiesSet() throws Exception {

		if (context == null)
		{
			context = new InitialContext();
		}

		// An injected factory is kept as is. Otherwise one is built from systemProperty and the
		// context resolved above, so the context step must come first. It is initialised before
		// being published.
		if(resourceFactory == null) {
			ServerResourceFactoryImpl resF = new ServerResourceFactoryImpl();
			resF.setSystemProperty(systemProperty);
			resF.setContext(context);
			resF.afterPropertiesSet();
			resourceFactory = resF;
		}
	}


	public void setSystemProperty(String sr) {
		systemProperty = sr;
	}

	void setContext(Context context) {
		this.context = context;
	}

	public void setResourceFactory(ServerResourceFactory resourceFactory) {
		this.resourceFactory = resourceFactory;
	}

	@Override
	public Seguridad getEnvSecurity() {
		// The same factory object serves as both Seguridad and ServerResourceFactory.
		return resourceFactory;
	}

	@Override
	public ServerResourceFactory getEnvServer() {
		return resourceFactory;
	}

	@Override
	public void setConfiguracionPersistente(String configuracion) {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
		
	}

	@Override
	public void setConfiguracionTemporal(String configuracion) {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
		
	}

	@Override
	public String getConfiguracionPersistente() {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	@Override
	public String getConfiguracionTemporal() {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	@Override
	public void refrescarConfiguracion() {
		// Reloading is left entirely to the resource factory.
		resourceFactory.actualizar();
	}
	
	
}

/*
 * Picks a platform-specific ServerResourceFactory once the bean's properties are set, by probing
 * the runtime, and then forwards nearly every call to it. Detection runs in this order: a JBoss
 * system property, a Liberty environment variable, then a JNDI lookup for a WebSphere cell name,
 * with a dummy fallback. A Cloud Foundry environment variable overrides whatever was chosen. The
 * JNDI context and the environment-name property are handed to the JBoss, Liberty and WebSphere
 * delegates when they are built, so both setters must run before afterPropertiesSet. The static
 * getServerName repeats the same probes without needing an instance.
 */
package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * ServerResourceFactory que hace de proxy.<br>
 * Instancia un ServerResourceFactory que delegara a otro especifico dependiendo del tipo de servidor.
 * 
 */
public class ServerResourceFactoryImpl implements ServerResourceFactory, InitializingBean {
	
	/**
	 * Seteador del Context.
	 * @param context el Context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	private static Log log = LogFactory.getLog(ServerResourceFactoryImpl.class);

	/**
	 * Reported by getTipoServidor; it stays TIPO_DESCONOCIDO until afterPropertiesSet assigns the
	 * detected type.
	 */
	private Entorno.TipoServidor tipoServidor = Entorno.TipoServidor.TIPO_DESCONOCIDO;

	/**
	 * Null until afterPropertiesSet runs, and every forwarding method dereferences it, so none of
	 * them may be called earlier.
	 */
	private ServerResourceFactory delegate;

	/**
	 * Default property name passed to the JBoss, Liberty and WebSphere delegates for reading the
	 * environment name; setSystemProperty replaces it, but only a call made before
	 * afterPropertiesSet has any effect.
	 */
	private String systemProperty = "cell/persistent/entorno";
	
	/**
	 * Optional: when no bean qualified as contextJNDI exists, this stays null and
	 * afterPropertiesSet falls back to a new InitialContext.
	 */
	@Autowired(required=false)
	@Qualifier("contextJNDI")
	private Context context;

	public void afterPropertiesSet() throws Exception {
		if (context == null) {
			context = new InitialContext();
		}
		
		// Miramos si estamos en un JBoss
		if (System.getProperty("jboss.server.name") != null) {
			// JBoss is checked first, so a process that also has WLP_USER_DIR set is treated as
			// JBoss.
			if ( log.isInfoEnabled() ) log.info("Servicio de entorno: Detectado JBoss");
			this.tipoServidor = Entorno.TipoServidor.TIPO_JBOSS;
			delegate = new JBossServerResourceFactory(context, systemProperty);
		}
		// Comprobamos si es WebSphere Liberty
		else if (System.getenv("WLP_USER_DIR") != null) {
			if ( log.isInfoEnabled() ) log.info("Servicio de entorno: Detectado Liberty");
			this.tipoServidor = Entorno.TipoServidor.TIPO_LIBERTY;
			delegate = new LibertyServerResourceFactory(context, systemProperty);
		}
		// Comprobamos si es Websphere
		else if (isWAS(context)) {
			// WebSphere is recognised by a non-blank cell name in JNDI, so this branch relies on
			// the context resolved at the top of the method.
			if ( log.isInfoEnabled() ) log.info("Servicio de entorno: Detectado Websphere");
			this.tipoServidor = Entorno.TipoServidor.TIPO_WAS;
			delegate = new WebsphereServerResourceFactory(context, systemProperty);
		}
		else {
			if ( log.isInfoEnabled() ) log.info("Servicio de entorno: No se pudo deducir el tipo de servidor");
			this.tipoServidor = Entorno.TipoServidor.TIPO_DESCONOCIDO;
			delegate = new DummyServerResourceFactory();
		}
		
		
		
		// Si estamos en un servidor cloud (CloudFoundry), prevalece sobre lo anterior
		if (System.getenv("CF_INSTANCE_IP") != null) {
			// This test runs after the server chain, so on Cloud Foundry the delegate built above
			// is replaced; a Liberty process with CF_INSTANCE_IP set, for example, ends up as
			// TIPO_CLOUD.
			if ( log.isInfoEnabled() ) log.info("Servicio de entorno: Detectado CloudFoundry");
			delegate = new CloudResourceFactory();
			this.tipoServidor = Entorno.TipoServidor.TIPO_CLOUD;
		}
		
		
		
	}

	@Override
	public UriServiceInfo getUriServiceInfo(String serviceAlias) {
		return delegate.getUriServiceInfo(serviceAlias);
	}

	/* (non-Javadoc)
	 * @see com.prinevio.frwk.plataforma.ServerResourceFactory#getUriServiceUrl(java.lang.String)
	 */
	@Override
	public String getUriServiceUrl(String serviceAlias) {
		return delegate.getUriServiceUrl(serviceAlias);
	}

	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias) {
		return delegate.getDatosAutenticacionBasica(alias);
	}
	
	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		return delegate.getDatosAutenticacionBasica(alias);
	}
	
	@Override
	public void actualizar() {
		delegate.actualizar();

	}

	@Override
	public String getUri() {
		return delegate.getUri();
	}

	@Override
	public String getNombreEntorno() {
		return delegate.getNombreEntorno();
	}
	
	@Override
	public String getNombreServidor() {
		return delegate.getNombreServidor();
	}

	@Override
	public Entorno.TipoServidor getTipoServidor() {
		// Served from this class's own field rather than from the delegate, so it reflects the
		// final detection result, including the Cloud override.
		return tipoServidor;
	}

	
	@Override
	public String getIp() {
		return delegate.getIp();
	}

	@Override
	public String getHttpPort() {
		return delegate.getHttpPort();
	}

	@Override
	public String getHttpsPort() {
		return delegate.getHttpsPort();
	}

	@Override
	public Seguridad.LoginResult getLoginResult() {
		return delegate.getLoginResult();
	}

	@Override
	public String getVersion() {
		return delegate.getVersion();
	}
	
	
		
	/**
	 * Returns true only when looking up thisNode/cell/cellname yields a non-blank string; a
	 * NamingException, a null value or a whitespace-only value all mean not WebSphere.
	 */
	private static boolean isWAS(Context ctx) {
		try {
			String cellName = (String) ctx.lookup("thisNode/cell/cellname");
			if (cellName == null || cellName.trim().equals("")) {
				return false;
			} else {
				return true;
			}
		} catch (NamingException excp) {
			if ( log.isInfoEnabled() ) log.info("Servicio de entorno: No se pudo obtener el nombre del servidor thisNode/cell/cellname, no es Websphere");
			return false;
		}
	}

	public void setSystemProperty(String propiedadSistema) {
		this.systemProperty = propiedadSistema;
	}

	/**
	 * Devuelve un String que contiene el nombre del servidor.<br>
	 * Varia según los fabricantes.<br>
	 * @return el nombre del servidor donde esta la aplicacion
	 */
	public static String getServerName() {
		// Remains the result if any probe or platform call throws, because every Throwable is
		// caught and only printed.
		String servername = "desconocido";

		try {
			// Cloud Foundry is tested first here, while afterPropertiesSet lets it override the
			// server chain afterwards, so both paths settle on the same platform.
			if (System.getenv("CF_INSTANCE_IP") != null) {
				servername = CloudResourceFactory.getServerName();
			} else if (System.getProperty("jboss.server.name") != null) {
				servername = JBossServerResourceFactory.getServerName();
			} else if (System.getenv("WLP_USER_DIR") != null) {
				servername =  LibertyServerResourceFactory.getServerName();
			} else if (isWAS(new InitialContext())) {
				servername =  WebsphereServerResourceFactory.getServerName();
			} else {
				servername =  DummyServerResourceFactory.getServerName();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return servername;

	}

}

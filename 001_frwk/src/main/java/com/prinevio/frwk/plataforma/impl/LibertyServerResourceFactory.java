/*
 * Supplies server data for a Liberty server. The constructor stores the JNDI context and the
 * environment-name key, then calls actualizar. actualizar builds the server name from the host
 * name and the SERVER_NAME environment variable, takes the IP from the local host, resolves the
 * environment name through getEnvName, and resets both ports to null. Credentials come from a J2C
 * auth-data alias through a JAAS login, service URIs from the inherited url/ JNDI lookups, and the
 * login result from WSSubject.
 */
package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.impl.LoginHelper;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LibertyServerResourceFactory extends J2EEServerResourceFactory implements ServerResourceFactory {
	private static Log log = LogFactory.getLog(LibertyServerResourceFactory.class);

	// datos - nombre de servidor
	private String nombreEntorno = "desconocido";
	private String nombreServidor = "desconocido";

	private Entorno.TipoServidor tipoServidor = Entorno.TipoServidor.TIPO_LIBERTY;

	// datos de servidor J2EE
	private String ip = null;
	private String httpPort = null;
	private String httpsPort = null;
	private String uri = null;
	/**
	 * Key handed to getEnvName; it is tried as a system property, then as a JNDI name.
	 */
	private String envNameProperty = null;

	private String version = null;

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getUri() {
		return uri;
	}

	public LibertyServerResourceFactory(Context ctx, String systemProperty) {
		super(ctx);
		// The key must be set before actualizar, which reads it when resolving the environment
		// name.
		envNameProperty = systemProperty;
		actualizar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinevio.frwk.plataforma.ServerResourceFactory#getNombreServidor()
	 */
	@Override
	public String getNombreServidor() {
		return nombreServidor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinevio.frwk.plataforma.ServerResourceFactory#getTipoServidor()
	 */
	@Override
	public Entorno.TipoServidor getTipoServidor() {
		return tipoServidor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prinevio.frwk.plataforma.ServerResourceFactory#getIp()
	 */
	@Override
	public String getIp() {
		return ip;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prinevio.frwk.plataforma.ServerResourceFactory#getHttpPort()
	 */
	@Override
	public String getHttpPort() {
		return httpPort;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prinevio.frwk.plataforma.ServerResourceFactory#getHttpsPort()
	 */
	@Override
	public String getHttpsPort() {
		return httpsPort;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinevio.frwk.seguridad.Seguridad#getDatosAutenticacionBasica(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		return getDatosAutenticacionBasica(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinevio.frwk.seguridad.Seguridad#getDatosAutenticacionBasica(java
	 * .lang.String)
	 */
	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias) {
		try {
			log.debug("Accedemos a J2C con alias: " + alias);

			// Uso la clase WSMappingCallbackHandler.
			Map<String, String> map = new HashMap<String, String>();
			// This map entry tells WSMappingCallbackHandler which auth-data alias to map to a
			// credential.
			map.put("com.ibm.mapping.authDataAlias", alias);
			CallbackHandler callbackHandler = new WSMappingCallbackHandler(map, null);

			// Construyo LoginContext a partir del callbackHandler, que me
			// construirá Subject con PasswordCredential.
			LoginContext loginContext = new LoginContext("DefaultPrincipalMapping", callbackHandler);
			// Login runs the DefaultPrincipalMapping JAAS configuration, which populates the
			// Subject read below.
			loginContext.login();

			Subject subject = loginContext.getSubject();
			Set<PasswordCredential> creds = subject.getPrivateCredentials(PasswordCredential.class);
			// Takes the first PasswordCredential; an empty set makes next() throw, and the catch
			// below wraps that like any other failure.
			PasswordCredential passwordCredential = creds.iterator().next();

			// Creamos y devolvemos el objeto
			return new DatosAutenticacionBasica(passwordCredential.getUserName(),
					new String(passwordCredential.getPassword()));
		} catch (Exception e) { // NOSONAR
			// Every failure, such as an unknown alias or a failed login, leaves as
			// FrwkInternalRuntimeException; getServerUriServiceInfo catches it and keeps user and
			// password null.
			throw new FrwkInternalRuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinevio.frwk.plataforma.ServerResourceFactory#getNombreEntorno()
	 */
	@Override
	public String getNombreEntorno() {
		return nombreEntorno;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prinevio.frwk.seguridad.Seguridad#getLoginResult()
	 */
	@Override
	public LoginResult getLoginResult() {
		Throwable t = null;
		// The root login exception is null when no login failure was recorded, which yields
		// LOGIN_OK; otherwise LoginHelper maps it to a LoginResult.
		t = WSSubject.getRootLoginException();
		return t == null ? LoginResult.LOGIN_OK : LoginHelper.getLoginResult(t);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.
	 * prinevio.frwk.plataforma.ServerResourceFactory#getUriServiceInfo(java
	 * .lang.String)
	 */
	@Override
	public UriServiceInfo getUriServiceInfo(String serviceAlias) {
		// Null when no url/<alias> JNDI entry exists, whatever the credential lookup returned.
		return getServerUriServiceInfo(serviceAlias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.
	 * prinevio.frwk.plataforma.ServerResourceFactory#getUriServiceUrl(java
	 * .lang.String)
	 */
	@Override
	public String getUriServiceUrl(String serviceAlias) {
		return getServerUriServiceUrl(serviceAlias);
	}

	/**
	 * Devuelve el nombre del servidor El Nobmre deberá ser único<br/>
	 * Formato: host/SERVER_NAME.
	 * 
	 * @return nombre del servidor
	 */
	public static String getServerName() {
		try {
			// Same formula as nombreServidor in actualizar; an unset SERVER_NAME appends the text
			// "null".
			return InetAddress.getLocalHost().getHostName() + "/" + System.getenv("SERVER_NAME");
		} catch (Exception e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}

	/**
	 * Actualiza todos los datos
	 */
	@Override
	public void actualizar() {
		// Nombre del servidor
		try {
			// A host-name failure aborts actualizar and construction before any other field is
			// refreshed.
			nombreServidor = InetAddress.getLocalHost().getHostName() + "/" + System.getenv("SERVER_NAME");
		} catch (UnknownHostException e) {
			throw new FrwkInternalRuntimeException(e);
		}

		// Datos del servidor Liberty

		// Ip
		try {
			// Ports are cleared on every call and nothing here sets them, so getHttpPort and
			// getHttpsPort return null after actualizar.
			httpPort = null;
			httpsPort = null;
			// If the address lookup fails, the error is only logged and ip keeps its previous
			// value, null on the first call.
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ignored) {
			log.error(ignored);
		}

		// Nombre del entorno
		nombreEntorno = getEnvName(envNameProperty);
	}

}

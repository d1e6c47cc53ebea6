/*
 * Gathers details of the running WebSphere server at construction, by calling actualizar, and
 * serves them afterwards through plain getters. actualizar records the local IP address, builds
 * the cell/node/process name from the AdminService, reads the HTTP and HTTPS ports from this
 * server's endpoint entries in the configuration service, and asks the superclass for the
 * environment name using the configured property. Basic-auth credentials are fetched on every call
 * through a JAAS login against a J2C alias, and service URI lookups are passed to the superclass.
 */
package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;
import com.prinevio.frwk.seguridad.impl.LoginHelper;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.runtime.ServerName;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandlerFactory;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Recupera informacion sobre el servidor de WebSphere Application Server donde se ejecuta.
 * 
 *
 */
public class WebsphereServerResourceFactory extends J2EEServerResourceFactory implements ServerResourceFactory{

	private static Log log = LogFactory.getLog(WebsphereServerResourceFactory.class);

	private String nombreEntorno = "desconocido";

	/**
	 * Stays desconocido when the AdminService call in actualizar throws; otherwise it holds
	 * cell/node/process.
	 */
	private String nombreServidor = "desconocido";

	private Entorno.TipoServidor tipoServidor = Entorno.TipoServidor.TIPO_WAS;

	/**
	 * Null when InetAddress.getLocalHost fails, since actualizar only logs that error.
	 */
	private String ip;

	/**
	 * Both ports are filled by getServerPort from the WC_DEFAULTHOST and WC_DEFAULTHOST_SECURE
	 * endpoints. They stay null if the config service is missing, no server entry or endpoint
	 * matches, or the lookup throws.
	 */
	private String httpPort;

	private String httpsPort;

	private String uri;
	
	/**
	 * Property name handed to getEnvName at the end of actualizar.
	 */
	private String envNameProperty = null;

	private String version = null;
	
	/* (non-Javadoc)
	 * @see com.prinevio.frwk.plataforma.ServerResourceFactory#getVersion()
	 */
	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getUri() {
		return uri;
	}

	/**
	 * Loads all data eagerly through actualizar, so the fields are ready once construction
	 * returns; an exception from getEnvName is not caught there and would leave the constructor.
	 */
	public WebsphereServerResourceFactory(Context ctx, String envNameProperty) {
		super(ctx);
		this.envNameProperty = envNameProperty;
		
		// Cargamos los datos basicos
		actualizar();
	}

	@Override
	public String getNombreServidor() {
		return nombreServidor;
	}

	@Override
	public Entorno.TipoServidor getTipoServidor() {
		return tipoServidor;
	}

	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public String getHttpPort() {
		return httpPort;
	}

	@Override
	public String getHttpsPort() {
		return httpsPort;
	}

	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		return getDatosAutenticacionBasica(alias);
	}
	
	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias) {
		
		try {
		if ( log.isDebugEnabled() ) log.debug("Accedemos a J2C con alias: " + alias);
        Map <String,String> map = new HashMap<String, String>();
        map.put("com.ibm.mapping.authDataAlias", alias);
		WSMappingCallbackHandlerFactory callbackHandlerFactory = WSMappingCallbackHandlerFactory.getInstance();
		
		CallbackHandler callbackHandler = callbackHandlerFactory.getCallbackHandler(map, null);
		// Logging in with the DefaultPrincipalMapping configuration and this handler is what puts
		// the alias's user and password on the subject as private credentials.
		LoginContext lc = new LoginContext("DefaultPrincipalMapping", callbackHandler);
		lc.login(); 
		Subject subject = lc.getSubject();
		Set<Object> creds = subject.getPrivateCredentials();
		
		// Takes the first private credential and assumes it is a PasswordCredential. If there is
		// none, the array access throws, and like a failed login or a wrong type this ends in a
		// FrwkInternalRuntimeException.
		PasswordCredential result = (PasswordCredential)creds.toArray()[0];
		return new DatosAutenticacionBasica(result.getUserName(),new String(result.getPassword()));
		
		} catch (Exception e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}

	@Override
	public String getNombreEntorno() {
		return nombreEntorno;
	}

	@Override
	public Seguridad.LoginResult getLoginResult() {
		Throwable t = WSSubject.getRootLoginException();
		
		// No root login exception means the login succeeded; otherwise LoginHelper maps the
		// throwable to a LoginResult.
		return null == t ? Seguridad.LoginResult.LOGIN_OK : LoginHelper.getLoginResult(t);
	}

	
	
	@Override
	public UriServiceInfo getUriServiceInfo(String serviceAlias) {
		return getServerUriServiceInfo(serviceAlias);
	}

	@Override
	public String getUriServiceUrl(String serviceAlias) {
		return getServerUriServiceUrl(serviceAlias);
	}
	
	
	/**
	 * Devuelve el nombre del servidor con el formato celda/nodo/proceso.
	 */
	public static String getServerName(){
		try {
			// Same lookup as in actualizar, but nothing is stored. For cell cellA, node node1 and
			// process server1 it returns cellA/node1/server1, and any failure is rethrown as
			// FrwkInternalRuntimeException.
			AdminService servicio = AdminServiceFactory.getAdminService();
			
			String cellName = servicio.getCellName();
			String nodeName = servicio.getNodeName();
			String processName = servicio.getProcessName();
			
			return cellName + "/" + nodeName + "/" + processName;
		} catch (Exception e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}
	
	private void getServerPort(String cellName, String nodeName){		
		
		// The session scopes all configuration reads below and is discarded in the finally block
		// whenever a config service was obtained.
		Session mgmtSession = new Session();
		ConfigService configService = null;
		
		try {
			// Display name of this process, compared against each ServerEntry's serverName to pick
			// out the current server's entry.
			final String currentServerName = ServerName.getDisplayName();
			
			configService = ConfigServiceFactory.getConfigService();

			
			if (configService != null) {
				// For cell cellA and node node1 this yields Cell=cellA:Node=node1, which
				// getObjectName must resolve to exactly one node object.
				String containmentPath = String.format("Cell=%s:Node=%s", cellName, nodeName);

				log.debug("Buscando objeto de nombre :" +containmentPath);			
				ObjectName nodeObjectName = getObjectName(configService, mgmtSession, containmentPath);
				log.debug("Encontrado objeto de nombre :" +containmentPath);
				
				// Buscamos las entradas de servidor del nodo para obtener los puertos del servidor actual
				ObjectName[] serverEntryObjectNames = configService.resolve(mgmtSession, nodeObjectName, "ServerEntry=");
				log.debug("Current servername "+currentServerName );	
				for (ObjectName serverEntryON : serverEntryObjectNames) {
					
					
					
				      String serverName = (String) configService.getAttribute(mgmtSession, serverEntryON, "serverName");
							
					log.debug("Encontrado servername "+serverName );						
					// Only the first entry whose name matches is processed, because the break
					// below ends the scan; with no match, both ports keep their previous values.
					if( currentServerName.equals(serverName) ){

						List<AttributeList> specialEndpoints = (List)configService.getAttribute(mgmtSession, serverEntryON, "specialEndpoints");
						for (AttributeList specialEndpoint : specialEndpoints) {			
							AttributeMap specialEndpointMap = new AttributeMap(specialEndpoint);
							String endPointName = specialEndpointMap.get("endPointName", String.class);
							log.debug("EndPointName: " +endPointName);
							
							// Names are upper-cased before comparison, so WC_defaulthost and
							// WC_DEFAULTHOST both match; other endpoint names are ignored.
							if( endPointName.toUpperCase().equals("WC_DEFAULTHOST")) {
								AttributeList endpointAttributes = specialEndpointMap.get("endPoint", AttributeList.class);
								AttributeMap endpointMap = new AttributeMap(endpointAttributes);
								// The port is an Integer inside the nested endPoint attribute list
								// and is stored as its decimal string, so 9080 becomes "9080".
								httpPort = endpointMap.get("port", Integer.class).toString();
								
							}else if (endPointName.toUpperCase().equals("WC_DEFAULTHOST_SECURE")) {
								AttributeList endpointAttributes = specialEndpointMap.get("endPoint", AttributeList.class);
								AttributeMap endpointMap = new AttributeMap(endpointAttributes);
								httpsPort = endpointMap.get("port", Integer.class).toString();
							}
						}
						break;
					}						
				}			
				
			} else {
				log.error("ConfigServiceFactory.getConfigService() devuelve null");
			}
			
		} catch (Throwable t) {
			String msg = "Unexpected error caught while retrieving information about WAS server.";			
			// Every failure, including a missing node object, is rethrown as
			// IllegalStateException; actualizar catches it and only logs it, which leaves the
			// ports unset.
			throw new IllegalStateException(msg, t);
		} finally{
			try {
				if (configService != null) {
					// Errors while discarding the session are logged, not thrown, so they cannot
					// replace an exception coming from the try block.
					configService.discard(mgmtSession);
				}
			} catch (Throwable t) {
				log.error("Unable to discard management session", t);						
			}
		}
		
	}

    private ObjectName getObjectName(ConfigService configService, Session mgmtSession, String containmentPath){
        ObjectName[] objectNames = new ObjectName[0];
        try {
            objectNames = configService.resolve(mgmtSession,  containmentPath);
        } catch (Throwable t) {
            String msg = String.format("Unable to resolve object with path '%s'", containmentPath);            
            throw new IllegalStateException(msg, t);
        }
        
        // Zero matches and several matches both count as failure, so the caller never receives an
        // ambiguous node.
        if (objectNames.length != 1) {
            throw new IllegalStateException(String.format("Unable to find exactly one object with containment path '%s'", containmentPath));
        }
        
        return objectNames[0];
    }
	
	@Override
	public void actualizar(){
		
		try {
			if ( log.isDebugEnabled() ) log.debug("Servicio de entorno: Detectado Websphere");
			
			this.tipoServidor = Entorno.TipoServidor.TIPO_WAS;

			ip = InetAddress.getLocalHost().getHostAddress();

	
		} catch (Exception ignore) {
			log.error("Error",ignore);
		}
	    
		// Kept separate from the IP lookup's try block, so a failed address lookup does not stop
		// the name and ports from being read.
		try {
			AdminService servicio = AdminServiceFactory.getAdminService();
			
			String cellName = servicio.getCellName();
			String nodeName = servicio.getNodeName();
			String processName = servicio.getProcessName();
			
			// Assigned before getServerPort runs, so the name is kept even when the port lookup
			// throws.
			nombreServidor = cellName + "/" + nodeName + "/" + processName;
			
			
			getServerPort(cellName,nodeName);
			
		} catch (Throwable ignored) {
			log.error("Error",ignored);
		}
		
		  
		// Recuperamos el nombre del entorno a partir de la propiedad indicada
		this.nombreEntorno = getEnvName(envNameProperty);

	}

}

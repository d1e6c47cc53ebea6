package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Built from the Cloud Foundry variables VCAP_APPLICATION, VCAP_SERVICES, CF_INSTANCE_IP and
 * CF_INSTANCE_PORT. Values stay fixed until actualizar runs again.
 */
public class CloudResourceFactory implements ServerResourceFactory, Seguridad {
	private static Log log = LogFactory.getLog(CloudResourceFactory.class);

	// datos - nombre de servidor
	private String nombreEntorno = "desconocido";
	private String nombreServidor = "desconocido";

	// datos de entorno Cloud
	private String ip = null;
	private String httpPort = null;
	private String httpsPort = null;
	private String uri = null;
	Map<String, UriServiceInfo> servicios = null;
	private String version = null;

	@Override
	public String getVersion() {
		return version;
	}

	public CloudResourceFactory() {
		actualizar();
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
		log.debug("Accedemos a VCAP_SERVICES con alias: " + serviceAlias);

		// An alias that is not a user-provided service returns null.
		return servicios.get(serviceAlias);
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
		UriServiceInfo info = servicios.get(serviceAlias);

		if (info != null)
			return info.getUri();

		return null;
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
		return Entorno.TipoServidor.TIPO_CLOUD;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prinevio.frwk.plataforma.ServerResourceFactory#getUri()
	 */
	@Override
	public String getUri() {
		return uri;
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
	 * .lang.String)
	 */
	@Override
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C) {
		return getDatosAutenticacionBasica(aliasJ2C, null);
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

		log.debug("Accedemos a VCAP_SERVICES con alias: " + alias);

		// sistema is not used; user and password come from the user-provided entry registered
		// under alias.
		UriServiceInfo info = servicios.get(alias);

		String user = info.getUser();
		String password = info.getPassword();

		// Creamos y devolvemos el objeto
		return new DatosAutenticacionBasica(user, password);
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
		// Always LOGIN_OK, since no login state is kept for this platform.
		return LoginResult.LOGIN_OK;
	}

	/**
	 * Devuelve el nombre del servidor El Nobmre deberá ser único<br/>
	 * Formato: IP/Puerto.
	 * 
	 * @return nombre del servidor
	 */
	public static String getServerName() {
		try {
			return System.getenv("CF_INSTANCE_IP") + "/" + System.getenv("CF_INSTANCE_PORT");
		} catch (Exception e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}

	/**
	 * Actualiza todos los datos
	 */
	@Override
	public void actualizar() {
		if (log.isDebugEnabled()) {
			log.debug("Servicio de entorno: Detectado CloudFoundry");
		}

		String vcapApp = System.getenv("VCAP_APPLICATION");
		String vcapServices = System.getenv("VCAP_SERVICES");

		if (log.isDebugEnabled()) {
			log.debug("Propiedades App: " + vcapApp);
			// VCAP_SERVICES contiene credenciales: no se vuelca su contenido
			log.debug("Servicios: " + (vcapServices != null ? "[definidos]" : "[no definidos]"));
			log.debug("*****Fin propiedades Cloud*****");
		}

		// VCAP_APPLICATION: Datos de despliegue
		// CF_INSTANCE_IP / CF_INSTANCE_PORT: ip y puerto de la instancia

		ip = System.getenv("CF_INSTANCE_IP");
		httpPort = System.getenv("CF_INSTANCE_PORT");
		// No separate HTTPS port is read here, so it is always null.
		httpsPort = null;
		nombreServidor = ip + "/" + httpPort;

		// VCAP_SERVICE: A partir de este string necesitamos sacar los
		// siguientes datos:
		// - user y password del servicio para las conexiones
		// - url del servicio, para conexiones que no sean por datasource

		JSONObject vcapAppJ = null;
		JSONObject vcapServicesJ = null;

		// A parse failure aborts the refresh with FrwkInternalRuntimeException. ip, ports and
		// server name are already updated, but servicios keeps its previous map, which is still
		// null on the first run.
		try {
			// Obtenemos el vcap_application. 
			vcapAppJ = new JSONObject(vcapApp);

			// Retorna un objeto con el json del VCAP_SERVICES
			vcapServicesJ = new JSONObject(vcapServices);

		} catch (JSONException e) {
			throw new FrwkInternalRuntimeException(e);
		}

		/*
		 * Obtenemos las properties. En principio, la única que utilizamos es la del
		 * nombre del espacio como "entorno" o "perfil". Puede idenficar entornos tipo
		 * PRO, PRE, EXPL...
		 */
		try {
			// A missing key or an empty application_uris list is only logged, and the value not
			// reached keeps its previous one. Only the first URI is kept.
			nombreEntorno = (String) vcapAppJ.get("space_name");

			// Obtenemos la uri
			JSONArray uris = (JSONArray) vcapAppJ.get("application_uris");
			this.uri = uris.getString(0);
		} catch (Exception e) {
			log.info("No se encuentra variable 'space_name' en vcap_application");
		}

		/*
		 * Buscamos URIs y creamos mapa. Recorremos todas las opciones Una vez que lo
		 * hemos obtenido, lo devolvemos
		 */
		servicios = new HashMap<String, UriServiceInfo>();

		// The map is replaced before parsing, so services no longer listed disappear. Without a
		// "user-provided" key the map stays empty.
		try {
			JSONArray serv = (JSONArray) vcapServicesJ.get("user-provided");

			for (int i = 0; i < serv.length(); i++) {
				// Failing to read an entry here skips the rest of the list. Errors inside the
				// inner try skip only that entry.
				JSONObject objectCups = serv.getJSONObject(i);
				String id = null;
				try {
					id = (String) objectCups.get("name");

					JSONObject objectCredentials = objectCups.getJSONObject("credentials");

					String user = (String) objectCredentials.get("username");
					String passwd = (String) objectCredentials.get("password");

					// Algunas conexiones no tienen url asociada
					String uri = null;
					try {
						// url is optional. Without it the entry is stored with a null uri, and
						// getUriServiceUrl returns null for it.
						uri = (String) objectCredentials.get("url");
					} catch (JSONException e) {
						log.info("El servicio " + id + " no tiene url asociada");
					}

					// Creamos y devolvemos el objeto
					UriServiceInfo uriS = new UriServiceInfo(user, passwd, uri);

					// Entries with a repeated name overwrite the earlier one.
					servicios.put(id, uriS);
					if (log.isDebugEnabled()) {
						log.debug("Añadiendo user provided service info: " + id);
					}
				} catch (JSONException e) {
					// id is null here when the entry had no name.
					log.error("Error al buscar info servicio: " + id);
				}
			}
		} catch (JSONException e) {
			log.error("Error al buscar info servicios: " + e);
		}
	}

}

/*
 * Fixed placeholder implementation of ServerResourceFactory. Each getter returns a constant or a
 * private field set at construction, and no code changes those fields, because actualizar does
 * nothing. The server type is TIPO_DESCONOCIDO, and credential and service lookups ignore their
 * alias.
 */
package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;

public class DummyServerResourceFactory implements ServerResourceFactory {
    /**
     * Also used as the default environment name by J2EEServerResourceFactory.getEnvName.
     */
    public static final String DESCONOCIDO = "desconocido";
    // datos - nombre de servidor
    private String nombreEntorno = DESCONOCIDO;
    private String nombreServidor = DESCONOCIDO;

    private Entorno.TipoServidor tipoServidor = Entorno.TipoServidor.TIPO_DESCONOCIDO;

    // datos de servidor J2EE
    private String ip = "";
    private String httpPort = "";
    private String httpsPort = "";
    private String uri = "";

    private String version = "";

    @Override
    public String getVersion() {
        return version;
    }
	@Override
	public String getUri() {
		return uri;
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

    /**
     * Ignores the alias and returns the same fixed user and password on every call; the
     * two-argument overload delegates here.
     */
    @Override
    public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias) {
        return new DatosAutenticacionBasica("user", "password");
    }

    @Override
    public String getNombreEntorno() {
        return nombreEntorno;
    }

    @Override
    public LoginResult getLoginResult() {
        return LoginResult.LOGIN_OK;
    }

    /**
     * Returns a non-null object with all three fields null for any alias, while getUriServiceUrl
     * returns null.
     */
    @Override
    public UriServiceInfo getUriServiceInfo(String serviceAlias) {
        return new UriServiceInfo(null, null, null);
    }

    @Override
    public String getUriServiceUrl(String serviceAlias) {
        return null;
    }

    @Override
    public void actualizar() {

    }

    /**
     * Static, so it can be called without an instance; it matches the default server name.
     */
    public static String getServerName() {
        return DESCONOCIDO;
    }
}

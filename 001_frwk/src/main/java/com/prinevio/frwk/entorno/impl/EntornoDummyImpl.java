/*
 * Fixed-value Entorno for tests: the server and environment names default to servidor and entorno,
 * and the server type defaults to TIPO_DESCONOCIDO, all three changeable through setters.
 */
package com.prinevio.frwk.entorno.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.plataforma.impl.DummyServerResourceFactory;
import com.prinevio.frwk.seguridad.Seguridad;

/**
 * Implementacion de prueba del interface Entorno 
 * 
**/
public class EntornoDummyImpl implements Entorno {

	private String nombreServidor ="servidor";
	private String nombreEntorno= "entorno";
	private TipoServidor tipoServidor= TipoServidor.TIPO_DESCONOCIDO;
	/**
	 * ip and both ports have no setter, so they stay null.
	 */
	private String ip= null;
	private String httpPort= null;
	private String httpsPort= null;

	public EntornoDummyImpl() {
		super();
	}

	public String getNombreServidor() {
		return nombreServidor;
	}

	public void setNombreServidor(String nombreServidor) {
		this.nombreServidor = nombreServidor;
	}

	public String getNombreEntorno(){
		return nombreEntorno;
	}

	public void setNombreEntorno(String nombreEntorno) {
		this.nombreEntorno = nombreEntorno;
	}

	public TipoServidor getTipoServidor() {
		return this.tipoServidor;
	}

	public void setTipoServidor(TipoServidor tipoServidor) {
		this.tipoServidor = tipoServidor;
	}

	/**
	 * The alias is ignored; every service gets a new UriServiceInfo with the same constant user,
	 * password and URI.
	 */
	public UriServiceInfo getUriServiceInfo(String serviceAlias) {
		return new UriServiceInfo("user","password","http://uri.com");
	}

	public String getIp() {
		return ip;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public String getHttpsPort() {
		return httpsPort;
	}

	@Override
	public Seguridad getEnvSecurity() {
		// Both getEnvSecurity and getEnvServer build a new DummyServerResourceFactory on each
		// call, so no two calls share an instance.
		return new DummyServerResourceFactory();
	}

	@Override
	public ServerResourceFactory getEnvServer() {
		return new DummyServerResourceFactory();
	}

}

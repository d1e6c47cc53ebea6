/*
 * Front for the Seguridad service that picks a concrete implementation once, in
 * afterPropertiesSet, and forwards every call to it.
 */
package com.prinevio.frwk.seguridad.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;

import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

public class SeguridadImpl implements Seguridad, InitializingBean {
	
	private Seguridad delegate;
	private Entorno entorno;
	private Properties properties;
	
	public void setEntorno(Entorno entorno) {
		this.entorno = entorno;
	}
	
	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Must run before any lookup, as Spring does for an InitializingBean, or delegate stays null.
	 * Priority goes to properties if set, then the environment's security from Entorno, and
	 * otherwise a ServerResourceFactoryImpl initialised here.
	 */
	public void afterPropertiesSet() throws Exception {
		if (this.properties != null) {
			this.delegate = new SeguridadDummyImpl(properties);
		}else if(this.entorno != null){
			this.delegate = entorno.getEnvSecurity();
		} else{
			ServerResourceFactoryImpl resF = new ServerResourceFactoryImpl();
			resF.afterPropertiesSet();
			this.delegate = resF;
		}
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C) {
		return getDatosAutenticacionBasica(aliasJ2C, null);
	}
	
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		// Only the alias is forwarded, through the delegate's one-argument method, so sistema has
		// no effect here.
		return this.delegate.getDatosAutenticacionBasica(alias);
	}

	public LoginResult getLoginResult() {
		return this.delegate.getLoginResult();
	}
}

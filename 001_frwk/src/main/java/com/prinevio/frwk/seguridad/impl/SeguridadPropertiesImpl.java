/*
 * Serves credentials from an in-memory map of alias to DatosAutenticacionBasica. sistema is
 * ignored, and getLoginResult always returns LOGIN_ERROR.
 */
package com.prinevio.frwk.seguridad.impl;

import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;

import java.util.HashMap;

public class SeguridadPropertiesImpl implements Seguridad {
	
	private HashMap<String, DatosAutenticacionBasica> credenciales = new HashMap<>();

	/**
	 * @return the credenciales
	 */
	public HashMap<String, DatosAutenticacionBasica> getCredenciales() {
		// Returns the live map, so entries a caller adds are seen by later lookups.
		return credenciales;
	}

	/**
	 * @param credenciales the credenciales to set
	 */
	public void setCredenciales(
			HashMap<String, DatosAutenticacionBasica> credenciales) {
		this.credenciales = credenciales;
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		// An unknown alias yields null rather than an exception.
		return credenciales.get(alias);
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias) {
		return getDatosAutenticacionBasica(alias, null);
	}

	public LoginResult getLoginResult(){
		return LoginResult.LOGIN_ERROR;
	}

}

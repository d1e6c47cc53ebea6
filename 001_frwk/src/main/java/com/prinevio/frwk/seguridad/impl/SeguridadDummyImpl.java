/*
 * Reads credentials from a Properties object whose values have the form user::password, keyed by
 * alias. The sistema argument is not used, and the login result is always
 * LOGIN_INVALID_CREDENTIALS.
 */
package com.prinevio.frwk.seguridad.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;

import java.util.Properties;
import java.util.StringTokenizer;

public class SeguridadDummyImpl implements Seguridad {
	
	private Properties properties;
	
	/**
	 * Implementación del servicio de seguridad que obtiene las credenciales de un properties
	 * con entradas de la forma usuario::password
	 */
	SeguridadDummyImpl(Properties props) {
		this.properties = props;
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C) {
		return getDatosAutenticacionBasica(aliasJ2C, null);
	}
	
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		if(this.properties != null) {
			String userandpass = (String) this.properties.get(alias);
			if(userandpass != null) {
				// StringTokenizer treats every ':' as a delimiter and skips empty tokens, so
				// "ana::x1" gives "ana" and "x1". A value with fewer than two tokens makes
				// nextToken throw NoSuchElementException.
				StringTokenizer stringTokenizer = new StringTokenizer(userandpass, "::");
				String user = stringTokenizer.nextToken();
				String password = stringTokenizer.nextToken();
				return new DatosAutenticacionBasica(user, password);
			}else {
				// A missing alias or a missing Properties object is reported as
				// FrwkInternalRuntimeException rather than returning null.
				throw new FrwkInternalRuntimeException("SeguridadDummyImpl: No hay existe la entrada con alias: "+alias+"en el properties del Frwk");
			}
		}else {
			throw new FrwkInternalRuntimeException("SeguridadDummyImpl: No hay definido un properties del Frwk de ningún tipo");
		}
	}

	public LoginResult getLoginResult(){
		return LoginResult.LOGIN_INVALID_CREDENTIALS;
	}
}

/*
 * Gets credentials for a J2C authentication alias by running a WebSphere principal-mapping login
 * and reading the resulting password credential. The login result comes from WebSphere's root
 * login exception, passed through LoginHelper.
 */
package com.prinevio.frwk.seguridad.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandlerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeguridadWasImpl implements Seguridad {

	private static Log log = LogFactory.getLog(SeguridadWasImpl.class);

	/**
	 * Implementación propia del servicio de seguridad, la cual delega el
	 * funcionamiento en funcionalidades de servidor de aplicaciones
	 */
	public SeguridadWasImpl() {
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C) {
		return getDatosAutenticacionBasica(aliasJ2C, null);
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C,
			String sistema) {
		try {
			log.debug("Accedemos a J2C con alias: " + aliasJ2C);
			// The alias reaches the mapping login through this map under the authDataAlias key;
			// sistema plays no part.
			Map<String, String> map = new HashMap<>();
			map.put("com.ibm.mapping.authDataAlias", aliasJ2C);
 
			WSMappingCallbackHandlerFactory callbackHandlerFactory = WSMappingCallbackHandlerFactory
					.getInstance();
 
			CallbackHandler callbackHandler = callbackHandlerFactory
					.getCallbackHandler(map, null);
 
			// Logs in against the DefaultPrincipalMapping login configuration, whose subject then
			// carries the mapped credential.
			LoginContext lc = new LoginContext("DefaultPrincipalMapping",
					callbackHandler);
			lc.login();
 
			Subject subject = lc.getSubject();
			Set<Object> creds = subject.getPrivateCredentials();
			// Takes the subject's first private credential. The password comes as a char array and
			// is copied into a String.
			PasswordCredential result = (PasswordCredential) creds.toArray()[0];
			return new DatosAutenticacionBasica(
					result.getUserName(), new String(result.getPassword()));
		} catch (Exception e) {
			// Every failure, including a subject with no private credentials, is wrapped in
			// FrwkInternalRuntimeException.
			throw new FrwkInternalRuntimeException(e);
		}
	}

	public LoginResult getLoginResult(){
		// Null means no login failure was recorded and gives LOGIN_OK. Otherwise the exception
		// message decides the result.
		Throwable t = WSSubject.getRootLoginException();

		if (t==null)
		{
			return LoginResult.LOGIN_OK;
		}
		else
		{
			return LoginHelper.getLoginResult(t);
		}
	}
}

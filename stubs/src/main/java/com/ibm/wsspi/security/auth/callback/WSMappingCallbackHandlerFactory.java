/*
 * Stand-in de WebSphere Application Server traditional (factoría de CallbackHandler de mapeo J2C).
 * Entrega el WSMappingCallbackHandler del API de seguridad de Liberty, que pasa las propiedades de mapeo
 * (com.ibm.mapping.authDataAlias) al módulo de login DefaultPrincipalMapping.
 */
package com.ibm.wsspi.security.auth.callback;

import java.util.Map;

import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.callback.CallbackHandler;

public class WSMappingCallbackHandlerFactory {

	private static final WSMappingCallbackHandlerFactory INSTANCE = new WSMappingCallbackHandlerFactory();

	public static WSMappingCallbackHandlerFactory getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("rawtypes")
	public CallbackHandler getCallbackHandler(Map properties, ManagedConnectionFactory mcf) {
		return new WSMappingCallbackHandler(properties, mcf);
	}
}

/*
 * Stand-in de WebSphere Application Server traditional (factoría de CallbackHandler de mapeo J2C).
 * El CallbackHandler entrega el alias de datos de autenticación (com.ibm.mapping.authDataAlias) de las propiedades
 * de mapeo como respuesta a un NameCallback, que es lo que pide el módulo DefaultPrincipalMapping de stubs
 * (stubs.websphere.MapeoPrincipalPorDefecto).
 */
package com.ibm.wsspi.security.auth.callback;

import java.util.Map;

import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class WSMappingCallbackHandlerFactory {

	private static final WSMappingCallbackHandlerFactory INSTANCE = new WSMappingCallbackHandlerFactory();

	public static WSMappingCallbackHandlerFactory getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("rawtypes")
	public CallbackHandler getCallbackHandler(final Map properties, ManagedConnectionFactory mcf) {
		return new CallbackHandler() {
			public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
				for (Callback callback : callbacks) {
					if (!(callback instanceof NameCallback)) {
						throw new UnsupportedCallbackException(callback);
					}
					((NameCallback) callback).setName((String) properties.get("com.ibm.mapping.authDataAlias"));
				}
			}
		};
	}
}

package com.prinevio.frwk.ejb;

import com.prinevio.frwk.proxy.ServicioPruebaImpl;

import java.sql.SQLException;
import java.util.Map;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * EJB de la aplicación de los tests, interceptado por el framework
 */
@Stateless
@Interceptors(FrwkEJBInterceptor.class)
public class EjbPrueba {

	/**
	 * Builds the map inside the intercepted call, so it shows the context the interceptor set up.
	 */
	public Map<String, Object> contexto() {
		return new ServicioPruebaImpl().contexto();
	}

	public void fallar(String mensaje) throws SQLException {
		throw new SQLException(mensaje);
	}
}

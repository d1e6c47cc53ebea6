package com.prinevio.frwk.servicios;

import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;
import javax.sql.DataSource;

/**
 * EJB 2.x de prueba: lo crea su home local, que se publica en JNDI como local:ejb/ejb/...Home
 */
public class ServicioEjb2 {

	/**
	 * Devuelve la información de cliente de una conexión de dsClienteMysql y si llega por ConnectionProxy
	 */
	public String consultarCliente() throws Exception {
		DataSource ds = (DataSource) ServiceFactory.getApplicationContext().getBean("dsClienteMysql");
		try (Connection conn = ds.getConnection()) {
			// The connection closes at the end of the try; the result is whether it is a proxy, a
			// space, then its client info
			return Proxy.isProxyClass(conn.getClass()) + " " + conn.getClientInfo();
		}
	}

	/** Home local del EJB */
	public static class Home implements EJBLocalHome {

		public ServicioEjb2 create() {
			return new ServicioEjb2();
		}

		/**
		 * Removing does nothing
		 */
		public void remove(Object clave) throws RemoveException {
		}
	}
}

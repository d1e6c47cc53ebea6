package com.prinevio.frwk.spring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Contexto;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * Un driver que rechaza la información de cliente deja la conexión tal cual (con un aviso)
 */
public class WSConnectionSpringInterceptorTest {

	@Test
	public void siElDriverRechazaLaInformacionDeClienteSeDevuelveLaConexionSinProxy() throws Exception {
		// The dsClienteOracle bean should have a driver that rejects client info, so the
		// connection comes back unwrapped and with no ClientUser.
		DataSource ds = (DataSource) Contexto.get().getBean("dsClienteOracle");
		try (Connection conn = ds.getConnection()) {
			assertFalse(Proxy.isProxyClass(conn.getClass()));
			assertTrue(conn.getClientInfo().getProperty("ClientUser") == null);
		}
	}
}

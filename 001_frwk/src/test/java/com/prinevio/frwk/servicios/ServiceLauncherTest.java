/*
 * Calls services through ServiceLauncher by names registered in Contexto.JNDI. A plain object
 * under the service id is treated as an EJB 3.x bean and called directly, while an EJB 2.x service
 * is found through its local home, created and run under the dispatcher, whose operation and user
 * then show in the connection's client info.
 */
package com.prinevio.frwk.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import org.junit.Test;

/**
 * Servicios por JNDI en el orden del ServiceLauncher; los EJB 2.x corren bajo el dispatcher (EJBLAUNCHER), que el
 * interceptor de conexiones lleva a la información de cliente de la conexión
 */
public class ServiceLauncherTest {

	@Test
	public void unEjb31SeBuscaPorSuNombre() throws Throwable {
		Contexto.get();
		// The object is registered under the service id itself; isTresCero below confirms it was
		// taken as EJB 3.x.
		Contexto.JNDI.put("servicios.Eco31", new ServicioPruebaImpl());
		ServiceLauncher launcher = ServiceFactory.getServicio(ServiceLauncher.class);
		assertEquals("HOLA", launcher.processRemoteCall("servicios.Eco31", "eco", new Object[] { "hola" }));
		assertTrue(launcher.getReference("servicios.Eco31").isTresCero());
		try {
			launcher.getReference("servicios.NoExiste");
			fail();
		} catch (FrwkInternalRuntimeException e) {
			// An id with no JNDI entry fails with a message naming that id.
			assertTrue(e.getMessage(), e.getMessage().contains("No se ha encontrado el servicio id: servicios.NoExiste"));
		}
	}

	@Test
	public void unEjb2SeCreaConSuHomeYCorreBajoElDispatcher() throws Throwable {
		Contexto.get();
		// The home's JNDI name is built from the id: "servicios.ServicioEjb2" becomes
		// "local:ejb/ejb/servicios/ServicioEjb2Home".
		Contexto.JNDI.put("local:ejb/ejb/servicios/ServicioEjb2Home", new ServicioEjb2.Home());
		ServiceLauncher launcher = ServiceFactory.getServicio(ServiceLauncher.class);
		String cliente = (String) launcher.processRemoteCall("servicios.ServicioEjb2", "consultarCliente", new Object[0]);
		// "true " means the connection is a proxy; ApplicationName carries the operation as
		// class:method and ClientUser the dispatcher's user.
		assertTrue(cliente, cliente.startsWith("true ") && cliente.contains("ApplicationName=ServicioEjb2:consultarCliente")
				&& cliente.contains("ClientUser=UNAUTHENTICATED") && cliente.contains("ClientHostname="));
	}
}

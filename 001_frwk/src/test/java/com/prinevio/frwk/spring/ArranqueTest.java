/*
 * Checks that the framework starts correctly from its Spring configuration. One test boots the
 * shared context, then inspects the services it registers and the JMX beans it exposes. The other
 * test gives invalid config documents directly to Spring's XML parser. The two tests share no
 * state.
 */
package com.prinevio.frwk.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.xml.sax.SAXParseException;

public class ArranqueTest {

	@Test
	public void configArrancaTodosLosServicios() throws Exception {
		// Called only for its side effect, since the return value is discarded: the context must
		// exist before ServiceFactory is asked for anything below.
		Contexto.get();
		// Each entry is an interface name relative to com.prinevio.frwk, so "ldap.Ldap" becomes
		// com.prinevio.frwk.ldap.Ldap through Class.forName. A renamed interface therefore fails
		// with ClassNotFoundException rather than with an assertion.
		for (String servicio : new String[] { "alarmas.Alarmas", "auditoria.Auditoria", "batch.Batch", "cics.LanzadorCics",
				"dispatcher.FrwkDispatcher", "entorno.Entorno", "errores.GestorErrores", "estadisticas.Estadisticas",
				"i18n.Internacionalizacion", "incompatibilidades.Incompatibilidades", "jms.JmsContainersManager", "ldap.Ldap",
				"logging.Logging", "notificaciones.Notificaciones", "plataforma.ServerResourceFactory", "proxy.FrwkProxy",
				"seguridad.Seguridad", "servicios.ServiceLauncher", "testeo.Testeo" }) {
			Class<?> interfaz = Class.forName("com.prinevio.frwk." + servicio);
			// isInstance is false for null, so this fails both when nothing is registered for the
			// interface and when the registered object does not implement it.
			assertTrue(interfaz.isInstance(ServiceFactory.getServicio(interfaz)));
		}
		assertEquals("frwkTest", ServiceFactory.getNomAplicacion());
		// The configuration is also available as a Properties service, and its timezone key must
		// hold the zone set in the test configuration.
		assertEquals("Europe/Madrid", ServiceFactory.getServicio(Properties.class).getProperty("timezone"));
		Set<String> tipos = new TreeSet<String>();
		// Queries the platform MBean server for every name in the frwkTest domain, which is the
		// application name checked above. It collects the distinct type keys into a sorted set.
		for (ObjectName nombre : ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("frwkTest:*"), null)) {
			tipos.add(nombre.getKeyProperty("type"));
		}
		// containsAll rather than equals allows extra MBean types to exist. The set's toString is
		// the failure message, so it lists what was actually found.
		assertTrue(tipos.toString(), tipos.containsAll(Arrays.asList("Alarmas", "Auditoria", "Batch", "Configuracion", "Errores", "Estadisticas",
				"Incompatibilidades", "Internacionalizacion", "JmsContainersManager", "Logging", "Testeo")));
	}

	@Test
	public void elEsquemaExigeUnOrigenDeConfiguracion() {
		// Three invalid sets of children for config: none at all, two configuration sources
		// together, and a repeated timezone. Each one must be rejected.
		for (String hijos : new String[] { "", "<dsConfig ref='a'/><propsConfig ref='b'/>", "<dsConfig ref='a'/><timezone/><timezone/>" }) {
			try {
				// Spring parses the document inside this constructor, so a document the schema
				// rejects throws before fail is reached.
				new GenericXmlApplicationContext(new ByteArrayResource(("<beans xmlns='http://www.springframework.org/schema/beans'"
						+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='http://www.springframework.org/schema/beans"
						+ " http://www.springframework.org/schema/beans/spring-beans.xsd http://www.prinevio.com/schema/frwk"
						+ " http://www.prinevio.com/schema/frwk/frwk.xsd'><config xmlns='http://www.prinevio.com/schema/frwk' appName='x'>"
						+ hijos + "</config></beans>").getBytes()));
				// Reached only if the document loaded. The message names the children that were
				// wrongly accepted.
				fail(hijos);
			} catch (BeanDefinitionStoreException e) {
				// Requires the cause to be a schema parse error, so a failure from a later stage
				// is not mistaken for rejection by the XSD.
				assertTrue(e.getCause() instanceof SAXParseException);
			}
		}
	}
}

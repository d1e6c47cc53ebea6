/*
 * Checks the platform chosen for the running environment and what it reports. Under the test
 * context it is JBoss, with values from Contexto.JNDI and the JBoss security context. WebSphere is
 * simulated with was.* system properties, a JNDI context and a JAAS Configuration whose login
 * module reads J2C credentials from a properties file, and an empty context gives an unknown
 * server. The last test maps directory error messages to LoginResult values through LoginHelper.
 * The WebSphere test changes JVM-wide state and restores it in finally so other tests still see
 * JBoss.
 */
package com.prinevio.frwk.plataforma;

import static org.junit.Assert.assertEquals;

import com.prinevio.frwk.Consola;
import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;
import com.prinevio.frwk.seguridad.impl.LoginHelper;
import com.prinevio.frwk.seguridad.impl.SeguridadWasImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SecurityContextFactory;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContext;

import stubs.websphere.MapeoPrincipalPorDefecto;

/**
 * Plataforma elegida por el entorno (JBoss, WebSphere, desconocida), con sus nombres, puertos, URLs y credenciales,
 * y la seguridad que se apoya en ella
 */
public class PlataformaTest {

	/**
	 * Joins user and password as "user/password" so one assertEquals checks both.
	 */
	private static String credenciales(DatosAutenticacionBasica datos) {
		return datos.getUsuario() + "/" + datos.getPasswd();
	}

	@Test
	public void enJBossLosDatosVienenDeSuJndi() throws Exception {
		Contexto.get();
		Entorno entorno = ServiceFactory.getServicio(Entorno.class);
		assertEquals(Entorno.TipoServidor.TIPO_JBOSS, entorno.getTipoServidor());
		assertEquals(InetAddress.getLocalHost().getHostName() + "/frwkTest", entorno.getNombreServidor());
		assertEquals("PRUEBAS", entorno.getNombreEntorno());
		assertEquals(Consola.url() + "/bmc", entorno.getEnvServer().getUriServiceUrl("fwkBmcURL"));
		assertEquals("consola/secreto", credenciales(entorno.getEnvServer().getDatosAutenticacionBasica("fwkBmcJ2C")));
		// The value is split at the first "::", so "usuario::clave:con:dos:puntos" gives user
		// "usuario" and password "clave:con:dos:puntos".
		Contexto.JNDI.put("fwkDosPuntosJ2C", "usuario::clave:con:dos:puntos");
		assertEquals("usuario/clave:con:dos:puntos", credenciales(entorno.getEnvServer().getDatosAutenticacionBasica("fwkDosPuntosJ2C")));
		assertEquals(Seguridad.LoginResult.LOGIN_OK, entorno.getEnvServer().getLoginResult());
		// With a security context holding a LoginException, the login result comes from its
		// message; "Password has expired" is expected as LOGIN_PASSWORD_LOCKED.
		SecurityContextAssociation.setSecurityContext(SecurityContextFactory.createSecurityContext("frwk"));
		SecurityContextAssociation.setContextInfo("org.jboss.security.exception", new LoginException("Password has expired"));
		try {
			assertEquals(Seguridad.LoginResult.LOGIN_PASSWORD_LOCKED, entorno.getEnvServer().getLoginResult());
		} finally {
			// The security context is bound to the thread, so it is cleared even if the assertion
			// fails.
			SecurityContextAssociation.clearSecurityContext();
		}
		// <seguridad propertiesRef>: alias=usuario::password
		assertEquals("cn=admin,dc=prinevio,dc=com/secreto", credenciales(ServiceFactory.getServicio(Seguridad.class).getDatosAutenticacionBasica("ldapAdmin")));
	}

	@Test
	public void enWebSphereLosDatosVienenDeLaCeldaYDeLosDatosJ2C() throws Exception {
		Contexto.get();
		// Every JAAS name gets the stub login module with the J2C properties file; reset to null
		// in finally.
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String nombre) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(MapeoPrincipalPorDefecto.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.singletonMap("datos", "target/test-classes/j2c.properties")) };
			}
		});
		// Without jboss.server.name detection no longer picks JBoss; it is set back to "frwkTest"
		// at the end.
		System.clearProperty("jboss.server.name");
		for (String[] propiedad : new String[][] { { "was.cell", "celda" }, { "was.node", "nodo" }, { "was.server", "servidor1" },
				{ "was.WC_defaulthost", "9080" }, { "was.WC_defaulthost_secure", "9443" } }) {
			System.setProperty(propiedad[0], propiedad[1]);
		}
		try {
			Hashtable<String, Object> nombres = new Hashtable<String, Object>();
			nombres.put("thisNode/cell/cellname", "celda");
			nombres.put("cell/persistent/entorno", "PRE");
			nombres.put("url/fwkServicio", new URL("http://localhost/servicio"));
			ServerResourceFactoryImpl was = new ServerResourceFactoryImpl();
			was.setContext(new SimpleNamingContext("", nombres, null));
			// Detection runs here, after setContext, using the JNDI names and the was.*
			// properties.
			was.afterPropertiesSet();
			assertEquals(Entorno.TipoServidor.TIPO_WAS, was.getTipoServidor());
			// The server name joins cell, node and server from the was.* properties.
			assertEquals("celda/nodo/servidor1", was.getNombreServidor());
			assertEquals("9080/9443", was.getHttpPort() + "/" + was.getHttpsPort());
			assertEquals("PRE", was.getNombreEntorno());
			assertEquals("http://localhost/servicio", was.getUriServiceUrl("fwkServicio"));
			assertEquals("usuarioWas/claveWas", credenciales(was.getDatosAutenticacionBasica("fwkJ2C")));
			// SeguridadWasImpl is expected to reach the same J2C data through the JAAS
			// configuration.
			assertEquals("usuarioWas/claveWas", credenciales(new SeguridadWasImpl().getDatosAutenticacionBasica("fwkJ2C")));

			ServerResourceFactoryImpl desconocido = new ServerResourceFactoryImpl();
			desconocido.setContext(new SimpleNamingContext());
			// The was.* properties are still set, so they alone do not select WebSphere with an
			// empty context.
			desconocido.afterPropertiesSet();
			assertEquals(Entorno.TipoServidor.TIPO_DESCONOCIDO, desconocido.getTipoServidor());
			assertEquals("desconocido", desconocido.getNombreServidor());
		} finally {
			System.setProperty("jboss.server.name", "frwkTest");
			Configuration.setConfiguration(null);
		}
	}

	@Test
	public void losMensajesDelDirectorioSeTraducenAResultadosDeLogin() {
		// Each pair is a directory message and the expected enum name; a message with no known
		// fragment, such as "otro", gives LOGIN_ERROR.
		String[][] casos = { { "[LDAP: error code 49 - 80090308: LdapErr: DSID-0C09042A, data 52e, v3839]", "LOGIN_INVALID_CREDENTIALS" },
				{ "Account locked", "LOGIN_PASSWORD_LOCKED" }, { "data 773", "LOGIN_PASSWORD_MUST_CHANGE" }, { "in grace period", "LOGIN_PASSWORD_MUST_CHANGE" },
				{ "exceed password retry", "LOGIN_EXCEED" }, { "No such object", "LOGIN_INVALID_CREDENTIALS" }, { "otro", "LOGIN_ERROR" } };
		for (String[] caso : casos) {
			// The message is the assertion text, so a failure shows which case broke.
			assertEquals(caso[0], caso[1], LoginHelper.getLoginResult(new LoginException(caso[0])).name());
		}
	}
}

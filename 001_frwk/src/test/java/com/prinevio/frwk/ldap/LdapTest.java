/*
 * Exercises the Ldap service on the in-memory directory: adds a user, changes an attribute and the
 * password and validates it by DN, then reads, validates and removes the same entry through a
 * second LdapImpl that finds users by search filter. The helper causa runs an operation and
 * requires it to end in an LdapException with a given cause code.
 */
package com.prinevio.frwk.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.ldap.impl.LdapImpl;
import com.prinevio.frwk.seguridad.Seguridad;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;

import org.junit.Test;

/**
 * Usuarios del directorio LDAP en memoria, por DN directo y por filtro, con las credenciales de administración de la
 * seguridad del framework
 */
public class LdapTest {

	/**
	 * fail() is reached only when the operation throws no LdapException, so success also fails the
	 * test.
	 */
	private static void causa(int esperada, Runnable operacion) {
		try {
			operacion.run();
			fail();
		} catch (LdapException e) {
			assertEquals(esperada, e.getCausa());
		}
	}

	@Test
	public void seCreanModificanValidanYBorranUsuarios() {
		Contexto.get();
		Ldap ldap = ServiceFactory.getServicio(Ldap.class);
		Map<String, String> datos = new HashMap<String, String>();
		datos.put("objectClass", "inetOrgPerson");
		datos.put("cn", "Nuevo Usuario");
		datos.put("sn", "Usuario");
		datos.put("userPassword", "clave1");
		ldap.addUser("U000002", datos);
		assertEquals("Nuevo Usuario", ldap.getUser("U000002").get("cn"));
		ldap.modifyUser("U000002", Map.of("sn", "Cambiado"));
		assertEquals("Cambiado", ldap.getUser("U000002").get("sn"));
		ldap.validateUser("U000002", "clave1");
		ldap.modifyPassword("U000002", "clave1", "clave2");
		// validarUsuario returns a LoginResult rather than throwing, which lets both the new and
		// the old password be checked.
		assertEquals(Seguridad.LoginResult.LOGIN_OK, ((LdapImpl) ldap).validarUsuario("U000002", "clave2"));
		// el directorio en memoria no da en su mensaje un motivo que LoginHelper reconozca
		assertEquals(Seguridad.LoginResult.LOGIN_ERROR, ((LdapImpl) ldap).validarUsuario("U000002", "clave1"));

		// Built by hand, so afterPropertiesSet must follow the setters as a container would call
		// it.
		LdapImpl porFiltro = new LdapImpl();
		porFiltro.setLdapServer(((LdapImpl) ldap).getLdapServer());
		porFiltro.setLdapUserRepository("dc=prinevio,dc=com");
		// {0} takes the user id, so U000002 is searched as (uid=U000002) under the repository
		// base.
		porFiltro.setLdapFilter("(uid={0})");
		porFiltro.setJaasAlias("ldapAdmin");
		porFiltro.setSeguridad(ServiceFactory.getServicio(Seguridad.class));
		porFiltro.afterPropertiesSet();
		assertEquals("Cambiado", porFiltro.getUser("U000002").get("sn"));
		porFiltro.validateUser("U000002", "clave2");
		porFiltro.removeUser("U000002");
		// A filter search that finds nothing reports GEN_NO_USER, while the DN lookup below
		// carries the directory's NameNotFoundException as cause.
		causa(LdapException.GEN_NO_USER, () -> porFiltro.getUser("U000002"));
		try {
			ldap.getUser("U000002");
			fail();
		} catch (LdapException e) {
			assertTrue(e.getCause() instanceof NameNotFoundException);
		}
	}
}

package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.ldap.Ldap;
import com.prinevio.frwk.ldap.impl.LdapImpl;
import com.prinevio.frwk.testeo.ExtendedTester;

/**
 * Implementación específica para tester de ldap.
 *
 */
public class TesterLdap implements ExtendedTester{

	private Ldap ldap;
	private String usuario;
	private String tipo = "Ldap";
	
	public String getResourceInfo() {
		// This requires the injected Ldap to be an LdapImpl; any other type throws
		// ClassCastException.
		return tipo + ", " + ((LdapImpl)ldap).getLdapServer();
	}

	public void test() throws Exception {
		// The user found is discarded, and only an exception fails the test.
		ldap.getUser(usuario);
	}

	/**
	 * @param ldap the ldap to set
	 */
	public void setLdap(Ldap ldap) {
		this.ldap = ldap;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}	
	
}

package com.prinevio.frwk.servicios.impl;

/**
 * Nombres JNDI con los que se busca un servicio a partir de su identificador
 */
public class ServiceDefinition {

	private String jndiName20;
	private String jndiNameRemote20;
	private String jndiName25;
	private String jndiName30;
	private String jndiName31;
	private String id;

	public ServiceDefinition(String i) {

		// Example: id "a.b.Srv" gives "ejb/a/b/SrvHome", "local:ejb/ejb/a/b/SrvHome",
		// "ejblocal:ejb/a/b/SrvHome", "ejblocal:a.b.Srv" and "a.b.Srv". The 2.0 local name is
		// built from the remote name.
		jndiNameRemote20 = "ejb/" + i.replace('.', '/') + "Home";
		jndiName20 = "local:ejb/" + jndiNameRemote20;
		jndiName25 = "ejblocal:ejb/" + i.replace('.', '/') + "Home";
		jndiName30 = "ejblocal:" + i;
		jndiName31 = i;
		id = i;
	}

	/**
	 * @return Returns the jndiName20.
	 */
	public String getJndiName20() {
		return jndiName20;
	}

	/**
	 * @return Returns the jndiName25.
	 */
	public String getJndiName25() {
		return jndiName25;
	}

	/**
	 * @return Devuelve jndiName30.
	 */
	public String getJndiName30() {
		return jndiName30;
	}

	/**
	 * @return Devuelve el Id del servicio.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Devuelve el identificador del servicio
	 * 
	 * @return String id
	 */
	@Override
	public String toString() {
		return "id: " + id;
	}

	public String getJndiNameRemote20() {
		return jndiNameRemote20;
	}

	public String getJndiName31() {
		return jndiName31;
	}

	/**
	 * Only the 3.1 name can be changed after construction. The others are fixed by the id.
	 */
	public void setJndiName31(String jndiName31) {
		this.jndiName31 = jndiName31;
	}

}

package com.prinevio.frwk.seguridad;

/**
 * Clase que almacena los datos de autenticación basica
 */
public class DatosAutenticacionBasica {
	
	/**
	 * Mutable holder. Both values are stored as given, with no null check, and the setters can
	 * replace them later.
	 */
	private String usuario;
	private String passwd;
	
	/**
	 * Constructor de la clase
	 * @param user usuario
	 * @param password password del usuario
	 */
	public DatosAutenticacionBasica(String user, String password) {
		this.usuario=user;
		this.passwd=password;
	}
	/**
	 * @return Returns the passwd.
	 */
	public String getPasswd() {
		return passwd;
	}
	/**
	 * @return Returns the usuario.
	 */
	public String getUsuario() {
		return usuario;
	}
	/**
	 * @param password The passwd to set.
	 */
	public void setPasswd(String password) {
		this.passwd = password;
	}
	/**
	 * @param user The usuario to set.
	 */
	public void setUsuario(String user) {
		this.usuario = user;
	}
}

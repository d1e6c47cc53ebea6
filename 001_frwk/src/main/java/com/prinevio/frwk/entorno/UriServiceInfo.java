package com.prinevio.frwk.entorno;

/**
 * Clase que almacena los datos de acceso a un servicio: usuario, password y uri
 */
public class UriServiceInfo {

	private String user;
	private String password;
	private String uri;

	/**
	 * Constructor de la clase
	 * @param user usuario del servicio
	 * @param password password del usuario
	 * @param uri uri del servicio
	 */
	public UriServiceInfo(String user, String password, String uri) {
		this.user = user;
		this.password = password;
		this.uri = uri;
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return Returns the uri.
	 */
	public String getUri() {
		return uri;
	}
}

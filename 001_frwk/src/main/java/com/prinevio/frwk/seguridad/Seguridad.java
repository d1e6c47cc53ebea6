package com.prinevio.frwk.seguridad;

/**
 * Interface que define un aservicio de seguridad
 * El servicio nos permite obtener los datos de autenticación básica de un perfil JAAS/J2C dado
 */
public interface Seguridad {
	
	/**
	 * Outcome returned by getLoginResult. In LoginHelper, locked, inactivated and expired accounts
	 * all map to LOGIN_PASSWORD_LOCKED, and any message it does not recognise maps to LOGIN_ERROR.
	 */
	public enum LoginResult {
		LOGIN_OK,
		LOGIN_ERROR,
		LOGIN_PASSWORD_MUST_CHANGE,
		LOGIN_INVALID_CREDENTIALS,
		LOGIN_EXCEED,
		LOGIN_PASSWORD_LOCKED
	}
	
	/**
	 * Este método devuelve los datos de autenticación básica asociados al aliasJ2C pasado como parámetro. 
	 * @param aliasJ2C
	 * @param sistema sistema ABAP al que se van a autenticar las credenciales
	 * @return los datos de autenticación básica
	 */
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C, String sistema);
	
	/**
	 * Este método devuelve los datos de autenticación básica asociados al aliasJ2C pasado como parámetro. 
	 * @param aliasJ2C
	 * @return los datos de autenticación básica
	 */
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C);
	
	/**
	 * Devuelve el estado de la última solicitud de login en el hilo del contexto actual. El estado se almacena en el ámbitom de hilo por
	 * lo que el estado solo estará disponible desde el mismo hilo y contexto de seguridad usado para realizar la petición de login.
	 * @return estado devuelto.
	 */
	public LoginResult getLoginResult();
}

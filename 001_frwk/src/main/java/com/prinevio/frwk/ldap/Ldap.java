package com.prinevio.frwk.ldap;

import java.util.Map;

/**
 * Interface de acceso a LDAP.
 */
public interface Ldap {

	// LOGIN

	/** Autentificación Correcta */
	static final public int LOGIN_OK=0;

	// MANTENIMIENTO

	/**
	 * Metodo principal de la interface LDAP Devuelve como resultado el usuario que se le pasa por parámetros.
	 * @param user Identificador del usuario a buscar
	 * @return A {@link Map<String, String>} Map con todos los atributos LDAP del usuario
	 */
	public Map<String,String> getUser(String user);

	/**
	 * Metodo principal de la interface LDAP Modifica los datos del usuario.
	 * @param user Identificador del usuario a modificar
	 * @param params A {@link Map<String, String>} Map con la clave valor de los atributos a modificar del LDAP.
	 */
	public void modifyUser(String user, Map<String,String> params);

	/**
	 * Metodo principal de la interface LDAP Alta de usuario.
	 * @param user Identificador del usuario a crear
	 * @param params A {@link Map<String, String>} Map con la clave valor de los atributos a dar de alta del usuario.
	 */
	public void addUser(String user, Map<String, String> params);

	/**
	 * Metodo principal de la interfaz LDAP, cuya funcionalidad es cambiar el Password a un usuario.
	 * @param user Identificador del usuario al que se va a modificar
	 * @param oldpass Contraseña anterior sin encriptar
	 * @param newpass Contraseña nueva sin encriptar
	 */
	public void modifyPassword(String user, String oldpass, String newpass);

	/**
	 * Metodo principal de la interfaz LDAP, cuya funcionalidad es eliminar un usuario del directorio.
	 * @param user Identificador del usuario que se quiere eliminar
	 */
	public void removeUser(String user);

	/**
	 * Metodo principal de la interfaz LDAP, cuya funcionalidad es validar un usuario del directorio.
	 * @param user Identificador del usuario que se quiere validar
	 * @param password Password del usuario sin encriptar
	 */
	public void validateUser(String user, String password);
	
}

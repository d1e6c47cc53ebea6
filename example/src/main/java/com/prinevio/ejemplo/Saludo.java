package com.prinevio.ejemplo;

/**
 * Servicio de la aplicación de ejemplo, publicado en JNDI para el ServiceLauncher (Hessian y trabajos asíncronos)
 */
public interface Saludo {

	String saludar(String nombre);

	/**
	 * Falla siempre con SaludoException
	 */
	String fallar(String motivo) throws SaludoException;

	/**
	 * Encarga saludar(nombre) como trabajo asíncrono con respuesta en la cola FWK.RESPUESTAS.QL
	 * @return el identificador del trabajo
	 */
	String saludarMasTarde(String nombre);
}

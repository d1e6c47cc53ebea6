package com.prinevio.frwk.proxy;

/**
 * Patron proxy
 */
public interface FrwkProxy  {

	
	/**
	 * Envuelve el servicio del tipo definido y lo devuelve el proxy
	 */
	public <T> T wrapService( Class<T> interfaz, Object serv, String tipo);

	
	
}

package com.prinevio.frwk.jms;

import java.util.List;

/**
 * Gestor de Listeners de Jms
 */
public interface JmsContainersManager {

	/**
	 * Devuelve una lista con los id de los ListenerContainer Jms
	 * @return un {@link List} de Strings con los id de los ListenerContainer jms
	 */
	List<String> getJmsContainers();
	
	/**
	 * Arranca el ListenerContainer que tiene como id, el nombre que se le ha pasado por parámetros.
	 * @param id id del ListenerContainer
	 */
	void startContainer(String id);

	/**
	 * Para el ListenerContainer que tiene como id, el nombre que se le ha pasado por parámetros.
	 * @param id id del ListenerContainer
	 */
	void stopContainer(String id);

	/**
	 * Determina si el ListenerContainer que tiene como id, el nombre que se le ha pasado por parámetros, está arrancado.
	 * @param id id del ListenerContainer
	 * @return true or false
	 */
	boolean isRunning(String id);
	
}

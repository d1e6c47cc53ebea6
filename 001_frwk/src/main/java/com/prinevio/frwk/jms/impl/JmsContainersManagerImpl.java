package com.prinevio.frwk.jms.impl;

import com.prinevio.frwk.jms.JmsContainersManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.listener.AbstractJmsListeningContainer;

/**
 * Gestor de Listeners de Jms
 */
public class JmsContainersManagerImpl implements InitializingBean,JmsContainersManager{
	
	/**
	 * Map de ListenerContainers jms para almacenar los ListenerContainer Jms de Spring.
	 */
	private Map<String, AbstractJmsListeningContainer> jmsListeningContainers = new HashMap<String, AbstractJmsListeningContainer>();
	
	/**
	 * propiedades del proyecto
	 */
	private Properties properties;
	
	/**
	 * Prefijo utilizado para la propiedad que determina si se arrancará el ListenerContainer
	 * al levantar la aplicación. La propiedad es MDPAutoStart-<id_listener_container>=S/N
	 */
	static final public String PREFIX_MDP = "MDPAutoStart-";

	/**
	 * {@inheritDoc}
	 */
	public void stopContainer(String id) {
		// For an id that is not a key of the map, get returns null, so this call and those in
		// isRunning and startContainer throw NullPointerException.
		jmsListeningContainers.get(id).stop();
	}

	/**
	 * {@inheritDoc}
	 */
	public List<String> getJmsContainers() {
		// A new list is returned, so callers can change it without touching the map. Its order
		// follows the map's iteration order.
		List<String> nombres = new ArrayList<String>();
		for(String id: jmsListeningContainers.keySet()){
			nombres.add(id);
		}
		return nombres;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRunning(String id) {
		return jmsListeningContainers.get(id).isRunning();
	}

	/**
	 * {@inheritDoc}
	 */
	public void startContainer(String id) {
		jmsListeningContainers.get(id).start();
	}
	
	/**
	 * Setter de las propiedades del proyecto
	 * @param properties objeto {@link Properties} con las propiedades del proyecto
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Set de los ListenerContainers que creará Spring
	 * @param jmsListeningContainers {@link Map} de JmsListeningContainers a inyectar
	 */
	public void setJmsListeningContainers(
			Map<String, AbstractJmsListeningContainer> jmsListeningContainers) {
		this.jmsListeningContainers = jmsListeningContainers;
	}
	
	/**
	 * Función que se ejecutará cuando se haya cargado todos los beans de Spring.
	 * Arrancará los ListenerContainers cuyo MDP esté a S o no exista.
	 */
	public void afterPropertiesSet() {
		// Without properties, no container is started here. The value is compared ignoring case,
		// so "s" also starts the container. Any other value, such as "N" or an empty one, leaves
		// it stopped until startContainer is called. For example, MDPAutoStart-orders=N skips id
		// orders.
		if(properties!= null){
			//Si tengo las properties cargadas, sino no hago nada.
			for(Map.Entry<String, AbstractJmsListeningContainer> entry: jmsListeningContainers.entrySet()){
				//Para cada uno de los ListenerContainers
				if("S".equalsIgnoreCase(properties.getProperty(PREFIX_MDP+entry.getKey(),"S"))){
					//Si el MDP está a S arrancará el ListenerContainer.
					//Si no está el MDP arrancará el ListenerContainer también.
					entry.getValue().start();
				}
			}	
		}
	}
}

package com.prinevio.frwk.spring;

import java.util.Properties;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.listener.AbstractJmsListeningContainer;

/**
 * Bean que se crea por cada container en el que se desea arrancar el framework
 * 
 * Se crea una instancia por cada container en el que se desea realizar una
 * monitorizacion.
 * 
 * 
 */
public class FrwkMDPStarter implements InitializingBean, BeanNameAware {

	@SuppressWarnings("unused")
	private AbstractJmsListeningContainer jmsListeningContainer;

	@SuppressWarnings("unused")
	private String beanName;

	@SuppressWarnings("unused")
	private Properties properties;

	public void setJmsListeningContainer(AbstractJmsListeningContainer container) {
		jmsListeningContainer = container;

	}

	/**
	 * Spring calls this with the bean id before afterPropertiesSet. The container, name and
	 * properties are only stored; initialization does nothing with them.
	 */
	public void setBeanName(String name) {
		beanName = name;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void afterPropertiesSet() throws Exception {
	}

}

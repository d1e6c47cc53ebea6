/*
 * Scans the bean definitions for data sources, JMS queue connection factories, LanzadorCicsImpl,
 * LdapImpl and mail Session beans, registers one tester bean definition per match and collects
 * references to those testers in one map. That map becomes the "detectados" property of the Testeo
 * definition. Each mail session is also wired into GestorErrores as "mailSession", and every
 * AbstractJmsListeningContainer is handed to JmsContainersManager as "jmsListeningContainers". The
 * factory must also be a BeanDefinitionRegistry, and the three definitions fetched by name must
 * exist, or getBeanDefinition throws NoSuchBeanDefinitionException.
 */
package com.prinevio.frwk.spring;

import com.prinevio.frwk.cics.impl.LanzadorCicsImpl;
import com.prinevio.frwk.ldap.impl.LdapImpl;
import com.prinevio.frwk.testeo.impl.testers.TesterBD;
import com.prinevio.frwk.testeo.impl.testers.TesterCics;
import com.prinevio.frwk.testeo.impl.testers.TesterEmail;
import com.prinevio.frwk.testeo.impl.testers.TesterLdap;
import com.prinevio.frwk.testeo.impl.testers.TesterMQ;

import javax.jms.QueueConnectionFactory;
import javax.mail.Session;
import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.jms.listener.AbstractJmsListeningContainer;

/**
 * Este post procesador cogerá las partes de la configuración generada por el
 * xml y completará los objetos BeanDefinition para ejecutar las diferentes
 * pruebas
 * 
 * <p>
 * Los componentes del sistema se analizan programalmente buscando una clase
 * concreta que por “defecto” se use como testeador. Es posible rellenar a mano
 * cada testeador y sustituir a uno genérico
 * </p>
 * 
 *
 */
public class FrwkBeanFactoryPostProcessor implements BeanFactoryPostProcessor {


	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanFactoryPostProcessor#postProcessBeanFactory(org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
	 */
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The cast throws ClassCastException if the factory cannot register definitions; the
		// tester definitions below depend on it.
		BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;
		// Fetched before any tester is registered, so a missing Testeo definition fails before the
		// registry is changed.
		BeanDefinition bdTest = beanFactory.getBeanDefinition("com.prinevio.frwk.testeo.Testeo");
		// A ManagedMap lets Spring resolve each RuntimeBeanReference value to the tester instance
		// when it injects "detectados".
		ManagedMap<String, RuntimeBeanReference> mm = new ManagedMap<String, RuntimeBeanReference>();

		// Escaneo de datasources
		String listaDatasources[] = beanFactory.getBeanNamesForType(DataSource.class);
		// Each tester is named after the scanned bean plus "DefaultTester", so "dsVentas" gives
		// "dsVentasDefaultTester". A bean that matches two of the scanned types produces the same
		// tester name twice, and the later registration collides with the earlier one.
		for (String nombre : listaDatasources) {
			GenericBeanDefinition beanDef = new GenericBeanDefinition();
			beanDef.setBeanClass(TesterBD.class);
			MutablePropertyValues values = new MutablePropertyValues();
			values.addPropertyValue("dataSource", new RuntimeBeanReference(nombre));
			// "dsFrameworkConfig" is the only data source whose tester gets no "select" value;
			// every other one gets "DEFAULT".
			if (!nombre.equals("dsFrameworkConfig")) values.addPropertyValue("select", "DEFAULT");
			beanDef.setPropertyValues(values);
			registry.registerBeanDefinition(nombre + "DefaultTester", beanDef);
			mm.put(nombre + "DefaultTester", new RuntimeBeanReference(nombre + "DefaultTester"));
		}

		// Escaneo de QueueConnectionFactory
		String listaQcfMQ[] = beanFactory.getBeanNamesForType(QueueConnectionFactory.class);
		for (String nombre : listaQcfMQ) {
			GenericBeanDefinition beanDef = new GenericBeanDefinition();
			beanDef.setBeanClass(TesterMQ.class);
			MutablePropertyValues values = new MutablePropertyValues();
			values.addPropertyValue("queueConnectionFactory", new RuntimeBeanReference(nombre));
			// Every MQ tester receives the same fixed queue name, whichever factory it tests.
			values.addPropertyValue("nombreCola", "FWK.FWK.TEST.QL");
			beanDef.setPropertyValues(values);
			registry.registerBeanDefinition(nombre + "DefaultTester", beanDef);
			mm.put(nombre + "DefaultTester", new RuntimeBeanReference(nombre + "DefaultTester"));
		}

		// Escaneo de connection cics
		String listaCics[] = beanFactory.getBeanNamesForType(LanzadorCicsImpl.class);
		for (String nombre : listaCics) {
			GenericBeanDefinition beanDef = new GenericBeanDefinition();
			beanDef.setBeanClass(TesterCics.class);
			MutablePropertyValues values = new MutablePropertyValues();
			values.addPropertyValue("lanzadorCics", new RuntimeBeanReference(nombre));
			beanDef.setPropertyValues(values);
			registry.registerBeanDefinition(nombre + "DefaultTester", beanDef);
			mm.put(nombre + "DefaultTester", new RuntimeBeanReference(nombre + "DefaultTester"));
		}

		// Escaneo de Ldap
		String listaLdap[] = beanFactory.getBeanNamesForType(LdapImpl.class);
		for (String nombre : listaLdap) {
			GenericBeanDefinition beanDef = new GenericBeanDefinition();
			beanDef.setBeanClass(TesterLdap.class);
			MutablePropertyValues values = new MutablePropertyValues();
			values.addPropertyValue("ldap", new RuntimeBeanReference(nombre));
			// Every LDAP tester receives the same fixed user id.
			values.addPropertyValue("usuario", "U000001");
			beanDef.setPropertyValues(values);
			registry.registerBeanDefinition(nombre + "DefaultTester", beanDef);
			mm.put(nombre + "DefaultTester", new RuntimeBeanReference(nombre + "DefaultTester"));
		}

		// Escaneo de Mail Session
		String listaEmailSession[] = beanFactory.getBeanNamesForType(Session.class);
		for (String nombre : listaEmailSession) {
			GenericBeanDefinition beanDef = new GenericBeanDefinition();
			beanDef.setBeanClass(TesterEmail.class);
			MutablePropertyValues values = new MutablePropertyValues();
			values.addPropertyValue("session", new RuntimeBeanReference(nombre));
			beanDef.setPropertyValues(values);
			registry.registerBeanDefinition(nombre + "DefaultTester", beanDef);
			mm.put(nombre + "DefaultTester", new RuntimeBeanReference(nombre + "DefaultTester"));
			// The value is added by property name, so with several mail sessions the last one
			// scanned is the one left on GestorErrores.
			beanFactory.getBeanDefinition("com.prinevio.frwk.errores.GestorErrores").getPropertyValues().add("mailSession", new RuntimeBeanReference(nombre));
		}

		// Set only after all five scans, so the map holds every tester; if nothing matched, Testeo
		// still gets an empty map.
		bdTest.getPropertyValues().add("detectados", mm);

		// Escaneo de JmsListeningContainers
		BeanDefinition jmsContManager = beanFactory.getBeanDefinition("com.prinevio.frwk.jms.JmsContainersManager");
		ManagedMap<String, RuntimeBeanReference> jmsContainers = new ManagedMap<String, RuntimeBeanReference>();

		// Keys and values both come from the container bean name, so the manager receives each
		// container under its own name.
		String listaJmsCont[] = beanFactory.getBeanNamesForType(AbstractJmsListeningContainer.class);
		for (String nombre : listaJmsCont) {
			jmsContainers.put(nombre, new RuntimeBeanReference(nombre));
		}

		// Without this, JmsContainersManager gets no containers from this processor; with none
		// found, the map it receives is empty.
		jmsContManager.getPropertyValues().add("jmsListeningContainers", jmsContainers);

	}

}

/*
 * Turns one frameworkConfig XML element into a set of Spring bean definitions for the framework
 * services, and registers them directly in the parser context's registry. It first resolves the
 * optional shared data sources and configuration properties into fixed aliases, then walks the
 * element's direct children. Each recognised child either records a value for later or registers
 * its own service bean. After the loop it registers the services that are always present, wiring
 * them to each other by bean name. It also registers an MBeanExporter for the services collected
 * in a shared map. Flags and strings set early are read by later steps, so the order of the steps
 * matters.
 */
package com.prinevio.frwk.spring;

import com.prinevio.frwk.alarmas.impl.AlarmasImpl;
import com.prinevio.frwk.auditoria.impl.AuditoriaImpl;
import com.prinevio.frwk.batch.impl.BatchImpl;
import com.prinevio.frwk.cics.impl.LanzadorCicsImpl;
import com.prinevio.frwk.configuracion.impl.ConfiguracionImpl;
import com.prinevio.frwk.dispatcher.impl.FrwkDispatcherImpl;
import com.prinevio.frwk.entorno.impl.EntornoImpl;
import com.prinevio.frwk.errores.impl.GestorErroresImpl;
import com.prinevio.frwk.estadisticas.impl.EstadisticasImpl;
import com.prinevio.frwk.i18n.impl.InternacionalizacionImpl;
import com.prinevio.frwk.incompatibilidades.impl.IncompatibilidadesImpl;
import com.prinevio.frwk.instrumentacion.impl.FrwkObjectNamingStrategy;
import com.prinevio.frwk.jms.impl.JmsContainersManagerImpl;
import com.prinevio.frwk.ldap.impl.LdapImpl;
import com.prinevio.frwk.logging.Logging;
import com.prinevio.frwk.notificaciones.impl.NotificacionesImpl;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.proxy.impl.FrwkProxyImpl;
import com.prinevio.frwk.recarga.impl.RecargaImpl;
import com.prinevio.frwk.seguridad.impl.SeguridadImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;
import com.prinevio.frwk.servicios.impl.ServiceLauncherImpl;
import com.prinevio.frwk.testeo.impl.TesteoImpl;
import com.prinevio.frwk.timezone.impl.TimezoneImpl;

import java.util.StringTokenizer;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.support.ManagedSet;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.jmx.export.MBeanExporter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Analiza los beans definidos mediante la etiqueta frameworkConfig
 */
public class FrameworkBeanDefinitionParser implements BeanDefinitionParser {

	/**
	 * Analiza el elemento frameworkConfig para registras en spring todos los posibles servicios del Framework
	 */
	public BeanDefinition parse(Element element, ParserContext parserContext) {

		// The application name becomes a String bean built from the appName attribute, and many
		// later definitions inject it by the name nomAplicacion. The builder variable is reused
		// for every definition below, and each one is taken out with getBeanDefinition before the
		// variable is reassigned.
		BeanDefinitionBuilder beanDef = BeanDefinitionBuilder.rootBeanDefinition(String.class);
		beanDef.addConstructorArgValue(element.getAttribute("appName"));
		parserContext.getRegistry().registerBeanDefinition("nomAplicacion", beanDef.getBeanDefinition());
		
		// These flags record which optional pieces were declared. The data source flags are
		// settled before the child loop so every child section can read them, and the auditoria
		// and incompatibilidades flags are set inside the loop, before the dispatcher definition
		// that reads them is built after it.
		boolean existeAuditoria=false;
		boolean existeIncompatibilidades=false;
		boolean existeDatasourceConfig=false;
		boolean existeDatasourceWrite=false;
		boolean existePropertiesConfig=false;
		
		// Ubicacion de las properties (una por tipo)
		String seguridadEnProperties=null;
		// Each of these holds the value of the last matching child element. It is consumed only
		// after the loop, by Seguridad, Entorno with ServerResourceFactory, and GestorErrores.
		String entornoSystemProperty=null;
		String datasourceErrores=null;
		
		// Batch
		ManagedMap<String, RuntimeBeanReference> tareasBatch=null; 
		// These maps stay null unless a batch or testeo child appears, and a null map means the
		// matching property is left unset on its bean.
		ManagedMap<String, String> testeosBatch=null;
		// Testeos
		ManagedMap<String, RuntimeBeanReference> testeosObligatorios=null;
		ManagedMap<String, RuntimeBeanReference> testeosOpcionales=null;
		
		// Servicios que se exportaran al MBeanServer
		ManagedMap<String, RuntimeBeanReference> servicios= new ManagedMap<String, RuntimeBeanReference>();
		
		// Analizo las referencias a los datasources
		Element dsWriteElement=(Element)element.getElementsByTagNameNS("*", "dsWrite").item(0);
		// getElementsByTagNameNS with "*" matches dsWrite in any namespace and at any depth below
		// frameworkConfig. item(0) gives null when there is none, so only the first dsWrite
		// counts. The alias makes dsFrameworkWrite a second name for the bean named in its ref.
		if (dsWriteElement!=null){
			// Si se ha especificado un dsWrite lo registro como dsWrite
			parserContext.getRegistry().registerAlias(dsWriteElement.getAttribute("ref"), "dsFrameworkWrite");
			existeDatasourceWrite=true;
		}
		// dsConfig is read after dsWrite so the fallback below applies only when no dsWrite was
		// given. Example: with only a dsConfig ref="miDs", dsFrameworkConfig names miDs and
		// dsFrameworkWrite names dsFrameworkConfig, so both resolve to miDs.
		Element dsConfigElement=(Element)element.getElementsByTagNameNS("*", "dsConfig").item(0);
		if (dsConfigElement!=null){
			// Si se ha especificado un dsConfig lo registro como dsConfig
			parserContext.getRegistry().registerAlias(dsConfigElement.getAttribute("ref"), "dsFrameworkConfig");
			existeDatasourceConfig=true;
			// Si no he registrado un dsWrite, entonces dsWrite=dsConfig
			if (!existeDatasourceWrite){
				parserContext.getRegistry().registerAlias("dsFrameworkConfig", "dsFrameworkWrite");
				existeDatasourceWrite=true;
			}
		}
		// The propsFrameworkConfig alias is used for the properties bean only when no dsConfig
		// exists.
		Element propsConfigElement=(Element)element.getElementsByTagNameNS("*", "propsConfig").item(0);
		if (propsConfigElement!=null){
			// Si se han especificado properties de configuracion las registro como propertiesConfig 
			parserContext.getRegistry().registerAlias(propsConfigElement.getAttribute("ref"), "propsFrameworkConfig");
			existePropertiesConfig=true;
		}	
		
		// Analizo los hijos del elemento
		NodeList nodeList=element.getChildNodes();
		// Unlike the search above, this loop sees only direct children. The node type check skips
		// text and comment nodes, local names are compared ignoring case (so Batch and batch both
		// match), and unrecognised names are ignored.
		for (int i=0; i<nodeList.getLength(); i++){
			Node node=nodeList.item(i);
			if (node.getNodeType()==Node.ELEMENT_NODE){
				Element childElement=(Element)node;
				if (node.getLocalName().equalsIgnoreCase("seguridad")) {
					// DOM getAttribute returns an empty string for an absent attribute, which the
					// later non-empty checks treat as not set.
					seguridadEnProperties=childElement.getAttribute("propertiesRef");
				}
				else if (node.getLocalName().equalsIgnoreCase("errores")) {
					datasourceErrores=childElement.getAttribute("datasourceWriteRef");
				}
				else if (node.getLocalName().equalsIgnoreCase("entorno")) {
					entornoSystemProperty=childElement.getAttribute("nomVariable");
				}
				else if (node.getLocalName().equalsIgnoreCase("batch")) {

					// New maps are created for each batch element, so a second batch element
					// replaces the tasks of the first instead of adding to them.
					tareasBatch= new ManagedMap<String, RuntimeBeanReference>();
					testeosBatch=new ManagedMap<String, String>();
					
					// Busco las tareas a ejecutar
					NodeList nodeListBatch=childElement.getChildNodes();
					for (int j=0; j<nodeListBatch.getLength(); j++){
						Node nodeBatch=nodeListBatch.item(j);
						if (nodeBatch.getNodeType()==Node.ELEMENT_NODE){
							Element batchElement=(Element)nodeBatch;
							// Registro la tarea con su nombre logico
							tareasBatch.put(batchElement.getAttribute("name"), new RuntimeBeanReference(batchElement.getAttribute("ref")));
							// Registro su lista de testeos
							if (batchElement.getAttribute("testeos")!=null && !batchElement.getAttribute("testeos").equals("")){
								// The testeos attribute is stored as one raw string per task name
								// and is not split here.
								testeosBatch.put(batchElement.getAttribute("name"), batchElement.getAttribute("testeos"));
							}
						}
					}	
					
					// Creo el bean de batch
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(BatchImpl.class);
					// Property references are resolved by bean name only when the bean is created,
					// so beans registered after this loop, such as the dispatcher and Testeo, can
					// already be named here.
					beanDef.addPropertyReference("dispatcher", "com.prinevio.frwk.dispatcher.FrwkDispatcher");
					beanDef.addPropertyReference("testeo", "com.prinevio.frwk.testeo.Testeo");
					beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
					
					// dsRegTareas comes from the element's own datasourceWriteRef if given,
					// otherwise from the dsFrameworkWrite alias if one exists, otherwise it is
					// left unset.
					String datasourceWrite=childElement.getAttribute("datasourceWriteRef");
					if (datasourceWrite!=null && !datasourceWrite.equals(""))
						beanDef.addPropertyReference("dsRegTareas", datasourceWrite);
					else if (existeDatasourceWrite)
						beanDef.addPropertyReference("dsRegTareas", "dsFrameworkWrite");
					
					if (tareasBatch!=null)
						beanDef.addPropertyValue("tareas", tareasBatch);
					if (testeosBatch!=null)
						beanDef.addPropertyValue("testeos", testeosBatch);
					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.batch.Batch", beanDef.getBeanDefinition());				

					// The key of each servicios entry is the name passed to the MBeanExporter
					// below, so only services put in this map are exported.
					servicios.put("Batch", new RuntimeBeanReference("com.prinevio.frwk.batch.Batch"));
				}
				else if (node.getLocalName().equalsIgnoreCase("testeo")) {
					testeosObligatorios= new ManagedMap<String, RuntimeBeanReference>();
					testeosOpcionales= new ManagedMap<String, RuntimeBeanReference>();
					NodeList nodeListTesteo=childElement.getChildNodes();
					for (int j=0; j<nodeListTesteo.getLength(); j++){
						Node nodeTesteo=nodeListTesteo.item(j);
						if (nodeTesteo.getNodeType()==Node.ELEMENT_NODE){
							Element testeoElement=(Element)nodeTesteo;
							// The type is matched exactly and with case, so only "opcional" goes
							// to the optional map. Any other value, including a missing attribute,
							// makes the check mandatory. Both maps are consumed by the Testeo
							// definition after the loop, so the position of testeo among the
							// children does not matter.
							if (testeoElement.getAttribute("type").equals("opcional"))	
								testeosOpcionales.put(testeoElement.getAttribute("name"), new RuntimeBeanReference(testeoElement.getAttribute("ref")));
							else
								testeosObligatorios.put(testeoElement.getAttribute("name"), new RuntimeBeanReference(testeoElement.getAttribute("ref")));
						}
					}	
				}
				else if (node.getLocalName().equalsIgnoreCase("ldap")) {
					// Creo el bean de ldap
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(LdapImpl.class);
					// aliasSeguridad, directoryServerRef and directoryUserRepositoryRef are used
					// without checks, while ldapFilterRef is wired only when non-empty.
					beanDef.addPropertyValue("jaasAlias", childElement.getAttribute("aliasSeguridad"));
					beanDef.addPropertyReference("ldapServer", childElement.getAttribute("directoryServerRef"));
					beanDef.addPropertyReference("ldapUserRepository", childElement.getAttribute("directoryUserRepositoryRef"));
					
					String ldapFilter=childElement.getAttribute("ldapFilterRef");
					if (ldapFilter!=null && !ldapFilter.equals(""))
						beanDef.addPropertyReference("ldapFilter", ldapFilter);	
					
					// Seguridad is registered after the loop, on every run, so this reference
					// always has a target.
					beanDef.addPropertyReference("seguridad", "com.prinevio.frwk.seguridad.Seguridad");

					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.ldap.Ldap", beanDef.getBeanDefinition());
				}
				else if (node.getLocalName().equalsIgnoreCase("cics")) {
					// Creo el bean de cics
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(LanzadorCicsImpl.class);
					beanDef.addPropertyReference("connectionFactory", childElement.getAttribute("connectionFactoryRef"));
					beanDef.addPropertyReference("dispatcher", "com.prinevio.frwk.dispatcher.FrwkDispatcher");
					beanDef.addPropertyReference("entorno", "com.prinevio.frwk.entorno.Entorno");
					beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
					
					// The CICS data source is the element's datasourceRef if given, else
					// dsFrameworkConfig when a dsConfig exists, else unset.
					String datasourceCics=childElement.getAttribute("datasourceRef");
					if (datasourceCics!=null && !datasourceCics.equals(""))
						beanDef.addPropertyReference("dataSource", datasourceCics);
					else if (existeDatasourceConfig)
						beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");					

					beanDef.addPropertyReference("estadisticas", "com.prinevio.frwk.estadisticas.Estadisticas");
					// The java.util.Properties bean is registered only when dsConfig or
					// propsConfig was given, so every definition that references it needs one of
					// them to be creatable.
					beanDef.addPropertyReference("properties", "java.util.Properties");
					
					// Creo la lista de tipos de operación de cics
					String tiposOperacion=childElement.getAttribute("tiposOperacion");
					// A comma-separated list such as "ALTA,BAJA" becomes a set of two strings
					// through getTipos.
					if (tiposOperacion!=null && !tiposOperacion.equals(""))
						beanDef.addPropertyValue("tiposOperacion", getTipos(tiposOperacion));

					// LanzadorCics, like Ldap and Timezone, is not added to servicios and so is
					// not exported as an MBean.
					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.cics.LanzadorCics", beanDef.getBeanDefinition());
				}

				else if (node.getLocalName().equalsIgnoreCase("internacionalizacion")) {
					// Creo el bean de Internacionalizacion
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(InternacionalizacionImpl.class);
					
					// Same data source precedence as in the cics section: the element's
					// datasourceRef, then dsFrameworkConfig.
					String datasourceInt=childElement.getAttribute("datasourceRef");
					if (datasourceInt!=null && !datasourceInt.equals(""))
						beanDef.addPropertyReference("dataSource", datasourceInt);
					else if (existeDatasourceConfig)
						beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");

					beanDef.addPropertyReference("properties", "java.util.Properties");
					beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
					
					// Registro el bean
					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.i18n.Internacionalizacion", beanDef.getBeanDefinition());
					
					servicios.put("Internacionalizacion", new RuntimeBeanReference("com.prinevio.frwk.i18n.Internacionalizacion"));

				}
				else if (node.getLocalName().equalsIgnoreCase("incompatibilidades")) {
					// Setting this flag makes the dispatcher, built after the loop, receive the
					// Incompatibilidades bean.
					existeIncompatibilidades=true;
					// Creo el bean de incompatibilidades
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(IncompatibilidadesImpl.class);
					beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
					// This bean has no per-element data source attribute, so only the shared
					// configuration data source is wired.
					if (existeDatasourceConfig)
						beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");
					
					String incompChecker=childElement.getAttribute("incompCheckerRef");
					if (incompChecker!=null && !incompChecker.equals(""))
						beanDef.addPropertyReference("incompChecker", incompChecker);					
					beanDef.addPropertyReference("notificaciones", "com.prinevio.frwk.notificaciones.Notificaciones");
					beanDef.addPropertyReference("gestorErrores", "com.prinevio.frwk.errores.GestorErrores");
					
					// Registro el bean
					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.incompatibilidades.Incompatibilidades", beanDef.getBeanDefinition());
					
					servicios.put("Incompatibilidades", new RuntimeBeanReference("com.prinevio.frwk.incompatibilidades.Incompatibilidades"));

				}
				else if (node.getLocalName().equalsIgnoreCase("timezone")) {
					// Creo el bean de timezone
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(TimezoneImpl.class);
					// The Timezone bean is registered under its implementation class name and gets
					// only the configuration properties.
					beanDef.addPropertyReference("properties", "java.util.Properties");
						
					// Registro el bean
					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.timezone.impl.TimezoneImpl", beanDef.getBeanDefinition());
				}
				
				else if (node.getLocalName().equalsIgnoreCase("auditoria")) {

					// Flag de servicio de auditoria
					existeAuditoria=true;
					
					// Creo el bean de auditoria
					beanDef =BeanDefinitionBuilder.rootBeanDefinition(AuditoriaImpl.class);
					// Setting existeAuditoria above makes the dispatcher receive this bean through
					// its auditoria property.
					beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
					beanDef.addPropertyReference("gestorErrores", "com.prinevio.frwk.errores.GestorErrores");
					beanDef.addPropertyReference("entorno", "com.prinevio.frwk.entorno.Entorno");
					
					// Auditoria uses two data sources: dataSource from the shared configuration,
					// and dsAudit, which prefers the element's datasourceWriteRef over the
					// dsFrameworkWrite alias.
					if (existeDatasourceConfig)
						beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");
					String datasourceWrite=childElement.getAttribute("datasourceWriteRef");
					if (datasourceWrite!=null && !datasourceWrite.equals(""))
						beanDef.addPropertyReference("dsAudit", datasourceWrite);
					else if (existeDatasourceWrite)
						beanDef.addPropertyReference("dsAudit", "dsFrameworkWrite");
					
					// Creo la lista de tipos de operación para auditoria
					String tiposOperacion=childElement.getAttribute("tiposOperacion");
					if (tiposOperacion!=null && !tiposOperacion.equals(""))
						beanDef.addPropertyValue("tiposOperacion", getTipos(tiposOperacion));

					// Registro si la auditoría utiliza o no wildcards
					String usaWildCards=childElement.getAttribute("usaWildCards");
					// The raw attribute string is set as the value, and Spring converts it to the
					// property's type when the bean is created.
					if (usaWildCards!=null && !usaWildCards.equals(""))
						beanDef.addPropertyValue("usaWildCards", usaWildCards);
					
					// Registro el bean
					parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.auditoria.Auditoria", beanDef.getBeanDefinition());		
					
					servicios.put("Auditoria", new RuntimeBeanReference("com.prinevio.frwk.auditoria.Auditoria"));
				}
			}
		}
		
		// Registro el PostProcessor del framework
		beanDef =BeanDefinitionBuilder.rootBeanDefinition(FrwkBeanFactoryPostProcessor.class);
		// The post-processor is registered on every run, whatever children are present.
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.spring.FrwkBeanFactoryPostProcessor", beanDef.getBeanDefinition());

		// Registro las properties de configuración
		if (existeDatasourceConfig)	{
			// Las properties se encuentran en la B.D.
			beanDef =BeanDefinitionBuilder.rootBeanDefinition(ConfiguracionImpl.class);
			// When both dsConfig and propsConfig are given, the database branch wins and
			// propsFrameworkConfig is never injected. With neither, no java.util.Properties bean
			// is registered.
			beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
			beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");			
			parserContext.getRegistry().registerBeanDefinition("java.util.Properties", beanDef.getBeanDefinition());
		}
		else if (existePropertiesConfig) {
			// Las properties han sido proporcionadas por el cliente
			beanDef =BeanDefinitionBuilder.rootBeanDefinition(ConfiguracionImpl.class);
			beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
			beanDef.addPropertyReference("propiedades", "propsFrameworkConfig");
			parserContext.getRegistry().registerBeanDefinition("java.util.Properties", beanDef.getBeanDefinition());
		}
		
		// Registro el service factory
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(ServiceFactory.class);
		// The service factory and the notifications bean are registered without any properties.
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.servicefactory.ServiceFactory", beanDef.getBeanDefinition());		
			
		// Registro las notificaciones
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(NotificacionesImpl.class);
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.notificaciones.Notificaciones", beanDef.getBeanDefinition());

		// Registro el service launcher
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(ServiceLauncherImpl.class);
		beanDef.addPropertyReference("dispatcher", "com.prinevio.frwk.dispatcher.FrwkDispatcher");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.servicios.ServiceLauncher", beanDef.getBeanDefinition());		

		// Registro el manejador de estadisticas
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(EstadisticasImpl.class);
		
		// Estadisticas, GestorErrores and the dispatcher reference each other. These cycles are
		// setter references, which Spring can resolve for singleton beans. Making any of them a
		// constructor argument would break the cycle resolution.
		beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
		beanDef.addPropertyReference("dispatcher", "com.prinevio.frwk.dispatcher.FrwkDispatcher");
		beanDef.addPropertyReference("gestorErrores", "com.prinevio.frwk.errores.GestorErrores");
		beanDef.addPropertyReference("entorno", "com.prinevio.frwk.entorno.Entorno");
		if (existeDatasourceConfig)
			beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");					
		beanDef.addPropertyReference("properties", "java.util.Properties");
		
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.estadisticas.Estadisticas", beanDef.getBeanDefinition());	
		
		// Registro el proxy
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(FrwkProxyImpl.class);
		beanDef.addPropertyReference("dispatcher", "com.prinevio.frwk.dispatcher.FrwkDispatcher");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.proxy.FrwkProxy", beanDef.getBeanDefinition());		
		
		// Registro el dispatcher
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(FrwkDispatcherImpl.class);
		beanDef.addPropertyReference("gestorErrores", "com.prinevio.frwk.errores.GestorErrores");
		beanDef.addPropertyReference("estadisticas", "com.prinevio.frwk.estadisticas.Estadisticas");
		beanDef.addPropertyReference("properties", "java.util.Properties");
		// Auditoria and Incompatibilidades are injected only when their child elements were seen,
		// because otherwise no bean with those names is registered.
		if (existeAuditoria)
			beanDef.addPropertyReference("auditoria", "com.prinevio.frwk.auditoria.Auditoria");
		if (existeIncompatibilidades)
			beanDef.addPropertyReference("incompatibilidades", "com.prinevio.frwk.incompatibilidades.Incompatibilidades");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.dispatcher.FrwkDispatcher", beanDef.getBeanDefinition());		
		
		// Registro la clase de logging
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(Logging.class);
		beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
		if (existeDatasourceConfig)
			beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");		
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.logging.Logging", beanDef.getBeanDefinition());
		
		// Registro el manejador de entornos
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(EntornoImpl.class);
		// Both the Entorno and ServerResourceFactory beans receive the same systemProperty from
		// the entorno element's nomVariable when it is non-empty. Entorno then references the
		// factory by name.
		BeanDefinitionBuilder beanDef2=BeanDefinitionBuilder.rootBeanDefinition(ServerResourceFactoryImpl.class);
		if (entornoSystemProperty!=null && !entornoSystemProperty.equals("")){
			beanDef.addPropertyValue("systemProperty",entornoSystemProperty);
			beanDef2.addPropertyValue("systemProperty", entornoSystemProperty);
		}
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.plataforma.ServerResourceFactory", beanDef2.getBeanDefinition());
		beanDef.addPropertyReference("resourceFactory","com.prinevio.frwk.plataforma.ServerResourceFactory");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.entorno.Entorno", beanDef.getBeanDefinition());
		
		// Registro el seguridad
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(SeguridadImpl.class);
		// The security properties reference comes from the seguridad element's propertiesRef. When
		// it is absent, the property is left unset.
		if (seguridadEnProperties!=null && !seguridadEnProperties.equals(""))
			beanDef.addPropertyReference("properties", seguridadEnProperties);
		beanDef.addPropertyReference("entorno","com.prinevio.frwk.entorno.Entorno");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.seguridad.Seguridad", beanDef.getBeanDefinition());
		
		// Registro el alarmas
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(AlarmasImpl.class);
		beanDef.addPropertyReference("nomAplicacion","nomAplicacion");
		beanDef.addPropertyReference("entorno","com.prinevio.frwk.entorno.Entorno");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.alarmas.Alarmas", beanDef.getBeanDefinition());
		
		// Registro el manejador de errores
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(GestorErroresImpl.class);
		
		beanDef.addPropertyReference("nomAplicacion", "nomAplicacion");
		beanDef.addPropertyReference("dispatcher","com.prinevio.frwk.dispatcher.FrwkDispatcher");
		beanDef.addPropertyReference("alarmas","com.prinevio.frwk.alarmas.Alarmas");
		if (existeDatasourceConfig)
			beanDef.addPropertyReference("dataSource", "dsFrameworkConfig");
		// dsErrores prefers the errores element's datasourceWriteRef, then the dsFrameworkWrite
		// alias.
		if (datasourceErrores!=null && !datasourceErrores.equals(""))
			beanDef.addPropertyReference("dsErrores", datasourceErrores);
		else if (existeDatasourceWrite)
			beanDef.addPropertyReference("dsErrores", "dsFrameworkWrite");
		
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.errores.GestorErrores", beanDef.getBeanDefinition());		

		// Registro el manejador de testeos
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(TesteoImpl.class);
		// The obligatorios and opcionales maps filled by the testeo child are attached here, and
		// they are left unset when no testeo element appeared.
		beanDef.addPropertyReference("gestorErrores", "com.prinevio.frwk.errores.GestorErrores");
		beanDef.addPropertyReference("entorno", "com.prinevio.frwk.entorno.Entorno");
		beanDef.addPropertyReference("properties", "java.util.Properties");
		
		// Creo la lista de testeos inyectados por el cliente
		if (testeosObligatorios!=null)
			beanDef.addPropertyValue("obligatorios", testeosObligatorios);
		if (testeosOpcionales!=null)
			beanDef.addPropertyValue("opcionales", testeosOpcionales);
		
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.testeo.Testeo", beanDef.getBeanDefinition());
		
		// Registro el manejador de los containers JMS
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(JmsContainersManagerImpl.class);
		beanDef.addPropertyReference("properties", "java.util.Properties");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.jms.JmsContainersManager", beanDef.getBeanDefinition());
		
		// Para la instrumentación registro la estrategia de nombrado de los MBeans
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(FrwkObjectNamingStrategy.class);
		// The naming strategy gets the application name and Entorno, and the exporter below uses
		// it to build an ObjectName for each servicios key.
		beanDef.addPropertyReference("nomAplicacion","nomAplicacion");
		beanDef.addPropertyReference("entorno","com.prinevio.frwk.entorno.Entorno");
		parserContext.getRegistry().registerBeanDefinition("namingStrategy", beanDef.getBeanDefinition());	
		
		// Registro el MBeanExporter
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(MBeanExporter.class);
		beanDef.addPropertyReference("namingStrategy", "namingStrategy");
		// Creo la lista de servicios a registrar
		servicios.put("Configuracion",new RuntimeBeanReference("&java.util.Properties"));
		servicios.put("Errores",new RuntimeBeanReference("com.prinevio.frwk.errores.GestorErrores"));
		servicios.put("Estadisticas",new RuntimeBeanReference("com.prinevio.frwk.estadisticas.Estadisticas"));
		servicios.put("Logging",new RuntimeBeanReference("com.prinevio.frwk.logging.Logging"));
		servicios.put("Testeo",new RuntimeBeanReference("com.prinevio.frwk.testeo.Testeo"));
		servicios.put("Alarmas",new RuntimeBeanReference("com.prinevio.frwk.alarmas.Alarmas"));
		servicios.put("JmsContainersManager",new RuntimeBeanReference("com.prinevio.frwk.jms.JmsContainersManager"));
		// servicios holds the Batch, Internacionalizacion, Incompatibilidades and Auditoria
		// entries added in the loop when those children exist, plus the seven fixed entries above.
		// In &java.util.Properties the & prefix asks Spring for the factory object registered
		// under that name instead of the object it produces.
		beanDef.addPropertyValue("beans", servicios);
		parserContext.getRegistry().registerBeanDefinition("exporter", beanDef.getBeanDefinition());	

		// Registramos el manejador de recargas
		beanDef = BeanDefinitionBuilder.rootBeanDefinition(RecargaImpl.class);
		// RecargaImpl gets both the factory object behind java.util.Properties, through the &
		// prefix, and the Properties object it produces.
		beanDef.addPropertyReference("confImpl", "&java.util.Properties");
		beanDef.addPropertyReference("properties", "java.util.Properties");
		parserContext.getRegistry().registerBeanDefinition("com.prinevio.frwk.recarga.impl.RecargaImpl", beanDef.getBeanDefinition());	
		
		// Retorno null porque ya he registrado manualmente los beans
		return null;
	}
	
	/**
	 * Splits a comma-separated list into a set for a bean property. StringTokenizer drops empty
	 * tokens and does not trim spaces. For example, "A,,B, C,A" yields A, B and " C", and the
	 * repeated A is kept once by the set.
	 */
	private ManagedSet<String> getTipos(String tipos){
	
		StringTokenizer st=new StringTokenizer(tipos,",");
		ManagedSet<String> retorno=new ManagedSet<String>();
		while (st.hasMoreTokens()){
			retorno.add(st.nextToken());
		}
		return retorno;
	}
}

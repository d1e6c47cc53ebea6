package com.prinevio.frwk.servicefactory;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import javax.jms.QueueConnectionFactory;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Clase de fachada de acceso a servicios Spring, DataSource y QueueConnectionFactory. Guarda el ApplicationContext
 * en una variable estatica
 */
public final class ServiceFactory implements ApplicationContextAware {

	private static Log logger = LogFactory.getLog(ServiceFactory.class);

	/**
	 * Static, so every Spring instance of this class overwrites it, and the last context set is
	 * the one all static methods use.
	 */
	private static ApplicationContext ctx;

	/**
	 * Obtiene un bean mediante el ApplicationContext de Spring. Devuelve un bean de tipo T donde T es el tipo de
	 * clase que se pasa como parámetro
	 * 
	 * @param clase
	 * @return T
	 */
	public static <T> T getServicio(Class<T> clase) {
		// The bean must be registered under the fully qualified class name. getBean also checks
		// that the bean has the requested type.
		return getApplicationContext().getBean(clase.getName(), clase);
	}

	/**
	 * Comprueba si un bean se encuentra registrado
	 * 
	 * @param clase
	 * @return boolean
	 */
	public static boolean contieneServicio(Class<?> clase) {
		boolean respuesta = false;
		// Checks the name only. A true result does not ensure that getServicio succeeds for that
		// type.
		if (getApplicationContext().containsBean(clase.getName())) {
			respuesta = true;
		}
		return respuesta;
	}

	/**
	 * Devuelve el nombre de aplicacion que tiene el framework
	 * 
	 * @return nomAplicacion
	 */
	public static String getNomAplicacion() {
		return (String) getApplicationContext().getBean("nomAplicacion");
	}

	/**
	 * Devuelve el datasource configurado como dsFramework
	 * 
	 * @return DataSource
	 */
	public static DataSource getDataSource() {
		return (DataSource) getApplicationContext().getBean("dsFramework");
	}

	/**
	 * Devuelve el QueueConnectionFactory configurado como qcfFramework
	 * 
	 * @return QueueConnectionFactory
	 */
	public static QueueConnectionFactory getQueueConnectionFactory() {
		return (QueueConnectionFactory) getApplicationContext().getBean("qcfFramework");
	}

	/**
	 * Devuelve el ApplicationContext de Spring
	 * 
	 * @return ApplicationContext
	 */
	public static ApplicationContext getApplicationContext() {
		// Stays null until Spring calls setApplicationContext on a bean of this class.
		if (ctx == null) {
			throw new FrwkInternalRuntimeException("ApplicationContext es nulo, has arrancado el framework? has incluido el bean "
					+ ServiceFactory.class.getName() + "?..");
		}
		// The active check covers only ClassPathXmlApplicationContext. Other context types are
		// returned without it.
		if (ctx instanceof ClassPathXmlApplicationContext && !((ClassPathXmlApplicationContext) ctx).isActive()) {
			throw new FrwkInternalRuntimeException("El ApplicationContext no esta activo, consulta el log de arranque");
		}
		return ctx;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {

		if (logger.isDebugEnabled()) {
			logger.debug("Guardando el ApplicationContext en una variable estatica");
		}
		ctx = applicationContext;
	}
}

package com.prinevio.frwk.configuracion.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Bean para utilizar en la configuración de Spring con el fin de "rellenar" un
 * bean (puede ser de Java o de Spring) con las propiedades indicadas, por
 * medio de sus setters.
 * 
 */
public class ConfigBeanFiller implements InitializingBean {
	private static Log log = LogFactory.getLog(ConfigBeanFiller.class);

	private Properties properties;
	private Object bean;

	/**
	 * Método que realiza la configuración con las propiedades indicadas.
	 * 
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() {
		// Both setBean and setProperties must have been called first, because a null bean or null
		// properties fails here.
		actualizarBean(properties, bean);
	}

	/**
	 * Realiza la actuaización de las propiedades, invocando a los métodos
	 * setters correspondientes mediante introspección.
	 * 
	 * @param datos
	 *            Datos a inyectar.
	 * @param beanDatos
	 *            Bean a actualizar.
	 */
	private void actualizarBean(Properties datos, Object beanDatos) {
		if (log.isDebugEnabled()) {
			log.debug("Rellenando bean de configuracion: " + beanDatos.getClass().getName());
		}

		try {
			for (Object objName : datos.keySet()) {
				String name = (String) objName;
				String value = datos.getProperty(name);
				String setter = "set" + name;

				if (name != null && value != null) {
					Method metodos[] = beanDatos.getClass().getMethods();

					for (int j = 0; j < metodos.length; j++) {
						// Matching ignores case, so key "url" finds setUrl or setURL. Only the
						// first matching public method is invoked, and keys with no setter are
						// skipped silently.
						if (metodos[j].getName().equalsIgnoreCase(setter)) {
							// The value is always passed as a String, so the setter must take a
							// single String parameter.
							metodos[j].invoke(beanDatos, new Object[] { value });

							if (log.isDebugEnabled()) {
								log.debug(value + "->" + setter);
							}
							break;
						}
					}
				}
			}
		} catch (InvocationTargetException e) {
			// An exception thrown inside the setter, or a failed access, is rethrown as a
			// framework runtime exception.
			throw new FrwkInternalRuntimeException("Error al informar el bean", e);
		} catch (IllegalAccessException e) {
			throw new FrwkInternalRuntimeException("Error al informar el bean", e);
		}
	}

	/**
	 * Establece el bean que se quiere informar.
	 * 
	 * @param bean
	 *            El bean a ser informado
	 */
	public void setBean(Object bean) {
		this.bean = bean;
	}

	/**
	 * Establece el contenedor de las propiedades.
	 * 
	 * @param properties
	 *            El contenedor de las propiedades.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}

package com.prinevio.frwk.persistencia;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obtiene la información de configuración directamente de Properties en vez de utilizar la persistencia por base de datos.
 *
 */
public class PersistenciaProperties implements Persistencia {

	private static Log log = LogFactory.getLog(PersistenciaProperties.class);

	/**
	 * Properties con los datos de configuración
	 */
	private Properties props;

	/**
	 * Constructor
	 *
	 * @param props Las opciones de configuración
	 */
	public PersistenciaProperties(Properties props) {

		log.info("Cargados datos de configuracion: " + props);

		// The caller's Properties object is kept as is, so later changes to it show up in
		// readProps.
		this.props = props;
	}

	/**
	 * No implementado
	 */
	public String read(String tabla) {
		// XML reads always return null here, as if no row were found.
		return null;
	}

	/**
	 * No implementado
	 */
	public void write(String tabla, String xml) {
		log.info("No implementado");
	}

	/**
	 * Obtiene los datos de configuración recibidos en el constructor
	 *
	 * @return los datos de configuración como un properties
	 */
	public Properties readProps(String tabla) {
		// tabla is ignored; every table gets the same object passed to the constructor.
		return props;
	}

	/**
	 * No implementado
	 */
	public void writeProps(String tabla, Properties valores) {
		// The values are discarded, so readProps keeps returning the constructor's data.
		log.info("No implementado");
	}
}

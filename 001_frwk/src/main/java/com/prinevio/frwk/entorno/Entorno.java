package com.prinevio.frwk.entorno;

import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.Seguridad;

/**
 * 
 * Entorno
 * 
 * Interfaz que cubre las necesidades de Entorno del framework.
 * Actualmente se puede obtener informacion sobre el entorno de la maquina actual.
 * 
 *
 */
public interface Entorno {
	
	/**
	 * Values getTipoServidor can return. The test implementation starts with TIPO_DESCONOCIDO.
	 */
	enum TipoServidor {
		TIPO_JBOSS, 
		TIPO_WAS,
		TIPO_CLOUD,
		TIPO_DESCONOCIDO,
		TIPO_LIBERTY
	}

	String getNombreServidor();
	String getNombreEntorno();
	TipoServidor getTipoServidor();
	UriServiceInfo getUriServiceInfo(String serviceAlias);
	
	Seguridad getEnvSecurity();
	ServerResourceFactory getEnvServer();
}

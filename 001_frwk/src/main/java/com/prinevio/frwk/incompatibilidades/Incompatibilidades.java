package com.prinevio.frwk.incompatibilidades;

import java.util.Date;
import java.util.List;

/**
 * Este servicio proporciona metodos de acceso a la configuracion para saber si un determinado componente
 * puede ser ejecutado o no. Para saberlo se entiende un componente como una combinacion de tipo y nombre:
 * La nomenclatura de tipos se describe en las constantes TIPO_*. 
 */
public interface Incompatibilidades {

	/**
	 * Servicio (incluye tambien EJBs)
	 */
	public static final String TIPO_SERVICIO = "S";
	
	/**
	 * URLs (referente a llamadas a Servlets)
	 */
	public static final String TIPO_URL = "U";
	
	/**
	 * Batch
	 */
	public static final String TIPO_BATCH = "B";
	
	/**
	 * Procedimiento de negocio
	 */
	public static final String TIPO_PROCEDIMIENTO = "P";
	
	/**
	 * Transaccion Cobol
	 */
	public static final String TIPO_TRANSACCION = "T";
	
	/**
	 * Accion de Usuario
	 */
	public static final String TIPO_ACCION = "A";
	
	/**
	 * Operacion para conocer si un recurso es accesible
	 * 
	 * @throws ServicioBloqueadoException si la operacion no esta permitida
	 */
	public void checkDisponible(String tipo, String nombre, Object parametros);
	
	/**
	 * La recarga de la configuracion a memoria
	 */
	public void refrescar();
	
	/**
	 * Retorna datos sobre la indisponibilidad 
	 */
	public List<IncompActivaValor> getIndisponibles(String tipo);
	
	/**
	 * De cara a la cache, nos permite saber si es necesario refrescar la configuracion
	 */ 
	public Date getUltimoRefresco(String tipo);
	
}

package com.prinevio.frwk.notificaciones;

import java.util.HashMap;

/**
 * Gestiona la carga y guardado de notificaciones en una forma comun independientemente
 * de si la carga de notificaciones es en local o remoto.
 *
 */
public interface Notificaciones {
	
	/**
	 * Para errores de incompatibilidades de procedimientos (uso de objetos remotos entre procedimientos)
	 * 
	 */
	public final static String NOTIF_PROC_INCOMP = "NotifProcIncompatibles";
	
	/**
	 * Para errores por accion de usuario
	 */
	public final static String NOTIF_ACC_USU_INCOMP = "NotifAccUsuIncompatibles";
	
	/**
	 * Identificador para que la notificacion sea valida para todos los usuarios, o todos los id fisicos.
	 */
	public final static String TODOS = "*";
	
	/**
	 * Errores de operacion del sistema (ejecucion normal)
	 */
	public final static String NOTIF_OPERACION_SIST = "NotifOperacionSistema";
	
	
	
	/**
	 * @param usuario el identificador del usuario para el que es la notificacion
	 * @param idFisico el id fisico
	 * @return mapa con las notificaciones
	 */
	public HashMap<String, Notificacion> getNotificaciones(String usuario, String idFisico);
	
	/**
	 * Añade la notificacion para un usuario en concreto
	 *
	 * Para notificacion para todos los usuarios usar TODOS
	 */
	public void addNotificacionUsuario(String usuario, Notificacion notif);
	
	/**
	 * Añade la notificacion para un id fisico específico
	 */
	public void addNotificacionIdFisico(String idFisico, Notificacion notif);


}

package com.prinevio.frwk.dispatcher.impl;

import com.prinevio.frwk.auditoria.Auditoria;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.incompatibilidades.Incompatibilidades;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the shared modules for every dispatcher call. Statistics, auditing and incompatibilities
 * may be left unset, and DispatcherCapaImpl then skips them.
 */
public class FrwkDispatcherImpl implements FrwkDispatcher {

	private Estadisticas estadisticas;
	private Auditoria auditoria;
	private GestorErrores gestorErrores;
	private Incompatibilidades incompatibilidades;
	private Properties properties;
	
	// Informacion del thread
	private ConcurrentHashMap<Long,Map<String, Object>> threadInfos=new ConcurrentHashMap<Long,Map<String, Object>>();		
	
	/**
	 * @return Información extendida del dispatcher.
	 */
	public ConcurrentHashMap<Long,Map<String, Object>> getThreadInfos() {
		// Live map keyed by thread id. Entry-point calls add entries with putIfAbsent.
		return threadInfos;
	}
	
	@Override
	/**
	 * Se invoca al entrar y al final en un dispatcher.
	 */
	public DispatcherCapa getDispatcherCapa(){
		// Returns a new instance per call because the instance keeps per-call state in its fields.
		return new DispatcherCapaImpl(this);
	}
	
	/**
	 * @return Modulo de estadisticas
	 */
	public Estadisticas getEstadisticas() {
		return estadisticas;
	}


	/**
	 * Establece el módulo de estadisticas
	 * @param estadisticas Modulo de estadisticas
	 */
	public void setEstadisticas(Estadisticas estadisticas) {
		this.estadisticas = estadisticas;
	}
	
	/**
	 * @return Modulo de auditoria.
	 */
	public Auditoria getAuditoria() {
		return auditoria;
	}

	/**
	 * Establece el módulo de auditoria.
	 * @param auditoria
	 */
	public void setAuditoria(Auditoria auditoria) {
		this.auditoria = auditoria;
	}

	/**
	 * @return El gestor de errores.
	 */
	public GestorErrores getGestorErrores() {
		return gestorErrores;
	}

	/**
	 * Establece el gestor de errores.
	 * @param errores gestor de errores.
	 */
	public void setGestorErrores(GestorErrores errores) {
		this.gestorErrores = errores;
	}

	/**
	 * @return El gestor de incoatibilidades
	 */
	public Incompatibilidades getIncompatibilidades() {
		return incompatibilidades;
	}

	/**
	 * Establece el gestor de incompatibilidades.
	 * @param incompatibilidades gestor de incompatibilidades.
	 */
	public void setIncompatibilidades(Incompatibilidades incompatibilidades) {
		this.incompatibilidades = incompatibilidades;
	}
	
	/**
	 * 
	 * @param properties: Las properties del XML
	 */
	public void setProperties(Properties properties){
		this.properties = properties;
	}
	
	/** 
	 *	Devuelve si está activada la funcionalidad DEBUG de los parametros.
	 * 	@return True si está activada la funcionalidad DEBUG de los parametros
	 */
	public boolean isParamDebugActive(){
		// Read on every call, so a change to the properties takes effect at once. Only "S", in any
		// case, enables it; missing properties or a missing key mean off.
		boolean debugParam = false;
		
		if(properties != null && "S".equalsIgnoreCase(properties.getProperty("debugParam"))){
			debugParam = true;
		}
		
		return debugParam;
	}
}

/*
 * Keeps one application's active blocks in memory, grouped by component type, and decides on each
 * checkDisponible call whether a component may run. afterPropertiesSet obtains a LectorBD and
 * loads both the blocks and the per-type refresh timestamps. refrescar, the two ejecutarSen
 * methods, refrescarConfiguracion and any JMS message all reload them the same way. Each load
 * swaps in freshly built maps and, when a Notificaciones bean is set, announces the procedure and
 * user-action timestamps. Blocks flagged for additional verification go to the injected
 * IncompChecker instead of being rejected directly.
 */
package com.prinevio.frwk.incompatibilidades.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.incompatibilidades.IncompActivaValor;
import com.prinevio.frwk.incompatibilidades.IncompChecker;
import com.prinevio.frwk.incompatibilidades.Incompatibilidades;
import com.prinevio.frwk.incompatibilidades.ServicioBloqueadoException;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.notificaciones.Notificacion;
import com.prinevio.frwk.notificaciones.Notificaciones;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class IncompatibilidadesImpl 
implements 
	InitializingBean, 
	Gestionable, 
	Incompatibilidades,  
	MessageListener{
	
	private static Log log = LogFactory.getLog(IncompatibilidadesImpl.class);

	private DataSource dataSource;
	
	private String nomAplicacion;
	
	private Notificaciones notificaciones;
	
	private GestorErrores gestorErrores;

	private LectorBD lectorBD; 
	
	/**
	 * Maps each type code to its blocks. The whole map is reassigned on each load, and it is
	 * volatile so that threads calling checkDisponible see the new map once it is assigned.
	 */
	private volatile Map<String, TipoValor> incompActivas;
	
	/**
	 * Maps each type code to the last update date read from INCOMP_TSTAMP; a type without a row
	 * gives null.
	 */
	private volatile Map<String, Date> timestamps;
	
	private IncompChecker incompChecker;
	
	@SuppressWarnings("serial")
	private Map<String, String> tiposOperacion = new HashMap<String, String>() {{
		put("EJB", "S");
		put("SERVICIO", "S");
		put("EJBLAUNCHER","S");
		put("INVCOBOL", "T");
		put("INVCOBOLMM", "T");
		put("SERVLET", "U");
		put("BATCH", "B");
	}};
	
	public Map<String, String> getTiposOperacion() {
		return tiposOperacion;
	}

	public void setTiposOperacion(Map<String, String> tiposOperacion) {
		this.tiposOperacion = tiposOperacion;
	}

	public void setGestorErrores(GestorErrores gestorErrores) {
		this.gestorErrores = gestorErrores;
	}

	public void setIncompChecker(IncompChecker incompChecker) {
		this.incompChecker = incompChecker;
	}

	public void setNotificaciones(Notificaciones notificaciones) {
		this.notificaciones = notificaciones;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setNomAplicacion(String codApp) {
		this.nomAplicacion = codApp;
	}

	public void setLectorBD(LectorBD lectorBD) {
		this.lectorBD = lectorBD;
	}

	/**
	 * Needs either an injected LectorBD or both nomAplicacion and dataSource, never a mix. With no
	 * lector and only a dataSource it fails on nomAplicacion, and a lector plus a dataSource also
	 * fails. The first load runs here, so a database error stops the bean from starting.
	 */
	public void afterPropertiesSet() throws Exception {
		if (log.isInfoEnabled()){
			log.info("Iniciando el servicio de Incompatibilidades");
		}
		if (lectorBD == null){
			if (nomAplicacion == null)
				throw new IllegalArgumentException("Si no ha inyectado el lector, debe informarse nomAplicacion");
			if (dataSource == null)
				throw new IllegalArgumentException("Si no ha inyectado el lector, debe informarse el dataSource");
			lectorBD = new LectorBD(dataSource, nomAplicacion);
		}
		else if (nomAplicacion !=null || dataSource != null){
				throw new IllegalArgumentException("Si se informa el lectorBD no " +
						"puede informar nomAplicacion ni datasource");
		}
				
		cargaConfiguracion();
	}

	private void cargaConfiguracion() {
		// cargar incompatibilidades activas
		incompActivas = lectorBD.obtenerIncompatibilidadesActivas();
		
		// cargar timestamps
		timestamps = lectorBD.obtenerTimestamps();

		// si hay una referencia a las notificaciones
		// emitir la notificacion
		if (notificaciones != null){
			notificar();
		}
		
	}

	private void notificar() {
		// Only the "P" and "A" timestamps produce notifications; other types are read but not
		// announced.
		Date fecha = timestamps.get("P");
		if (fecha != null){
			Notificacion notif = new Notificacion();
			notif.setId("NotifProcIncompatibles");
			notif.setFechaHora(fecha);
			notif.setContenido(null);
			notificaciones.addNotificacionIdFisico("*", 
					notif);			
		}
		
		fecha = timestamps.get("A");
		if (fecha != null){
			Notificacion notif = new Notificacion();
			notif.setId("NotifAccUsuIncompatibles");
			notif.setFechaHora(fecha);
			notif.setContenido(null);
			notificaciones.addNotificacionIdFisico("*", 
					notif);			
		}
	}
	
	public String getConfiguracionTemporal() {
		return toXML(incompActivas);
	}

	public void setConfiguracionTemporal(String configuracion) {
		
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	public void checkDisponible(String tipo, String nombre, Object parametros) {
		// Codes longer than one character go through tiposOperacion, so "SERVLET" becomes "U". A
		// name missing from the table becomes null, finds no entry and so passes unblocked.
		if (tipo.length() > 1){
			tipo = tiposOperacion.get(tipo);
		}
		if (log.isDebugEnabled()){
			log.debug("Invocado checkDisponible para tipo "+tipo+" nombre "+nombre);
		}
		
		TipoValor tipoValor = incompActivas.get(tipo);
		if (tipoValor != null){
			IncompActivaValor incompActivaValor = tipoValor.getElementos().get(nombre);
			if (incompActivaValor != null){
				// Without the flag the block is absolute, and the exception carries the estimated
				// availability date. With the flag, the injected checker decides and may itself
				// throw.
				if(!incompActivaValor.isVerificacionAdicional()){
					throw new ServicioBloqueadoException("El servicio esta temporalmente bloqueado", 
							incompActivaValor.getFecHorEstimada());
				}
				else {
					if (log.isDebugEnabled()){
						log.debug("Invocado incompChecker para tipo "+tipo+" nombre "+nombre);
					}
					if (incompChecker == null){
						throw new NullPointerException("Se ha leido una incompabilidad con IND_VERFICACION_ADICIONAL=S pero no se registr\ufffd un incompChecker");
					}
					incompChecker.checkDisponible(tipo, nombre, parametros);
				}
			}
		}
		
	}

	public String getConfiguracionPersistente() {
		// Reads the database directly without replacing the in-memory maps, so it can differ from
		// getConfiguracionTemporal until the next refresh.
		return toXML(lectorBD.obtenerIncompatibilidadesActivas());
	}

	public void setConfiguracionPersistente(String configuracion) {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	public void ejecutarSenAccUsuario() {
		refrescar();
	}

	public void ejecutarSenProcNegocio() {
		refrescar();
	}

	public void comprobarHashMapWithBD() {
		throw new FrwkInternalRuntimeException("Metodo no implementado!");
	}

	/**
	 * Any message triggers a reload, whatever its content; failures go to gestorErrores, so
	 * nothing is thrown back to the JMS provider.
	 */
	public void onMessage(Message message) {
		try {
			refrescar();
		}
		catch(Exception e){
			gestorErrores.tratarExcepcion(e);
		}
	}

	/**
	 * Expects the one-letter code, since tiposOperacion is not applied here. Returns a new list,
	 * which is empty for an unknown type.
	 */
	public List<IncompActivaValor> getIndisponibles(String tipo){
		List<IncompActivaValor> lista = new ArrayList<IncompActivaValor>();
		TipoValor tipoValor = incompActivas.get(tipo);
		if (tipoValor != null){
			for (IncompActivaValor valor : tipoValor.getElementos().values()) {
				lista.add(valor);
			}
		}
		return lista;
	}

	public Date getUltimoRefresco(String tipo) {
		return timestamps.get(tipo);
	}

	public void refrescar() {
		if (log.isInfoEnabled()){
			log.info("Refrescando datos de incompatibilidades");
		}
		cargaConfiguracion();
	}

	private String toXML(Object o){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(o);
		encoder.close();
		// Converts the bytes with the platform default charset.
		return out.toString();
	}

	public void refrescarConfiguracion() {
		cargaConfiguracion();
	}
}

/*
 * Tracks one audited service operation. inicioOperacion stores the caller, type, name, parameters
 * and request id and starts the clock. finOperacion packs these with the result, the exception and
 * the elapsed milliseconds into a MensajeAuditoria and hands it to the shared AuditoriaImpl.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.AuditoriaServicio;

import java.util.Date;

/**
 * Implementación programática de utilidades de auditoria de servicios.
 *
 */
public class AuditoriaServicioImpl implements AuditoriaServicio {

	private AuditoriaImpl auditoriaImpl;

	// Atributos de la operación
	
	private String usuario;
	private String operacion;
	private String tipo;
	private Object params;
	private String idPeticion;
	private long tiempoInicial;

	/**
	 * Set by finOperacion so that fin sends nothing once the operation has been closed.
	 */
	private boolean finalizado;

	public AuditoriaServicioImpl(AuditoriaImpl auditoria) {
		this.auditoriaImpl = auditoria;
	}
	
	/* (non-Javadoc)
	 * @see com.prinevio.frwk.auditoria.AuditoriaServicio#fin()
	 */
	@Override
	public void fin() {
		if(!this.finalizado) {
			finOperacion(null, null);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.prinevio.frwk.auditoria.AuditoriaServicio#finOperacion(java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void finOperacion(Object resultado, Throwable excepcion) {
		// Calling finOperacion directly does not check this flag, so each call sends another
		// message.
		this.finalizado = true;
		MensajeAuditoria mens = new MensajeAuditoria();
		mens.setOperacion(this.operacion);
		mens.setHora(new Date());
		mens.setParametros(this.params);
		// If inicioOperacion has not run, tiempoInicial is 0 and this equals the current epoch
		// milliseconds.
		mens.setTiempo(System.currentTimeMillis() - this.tiempoInicial);
		mens.setResultado(resultado);
		mens.setExcepcion(excepcion);
		mens.setIdPeticion(this.idPeticion);
		mens.setUsuario(this.usuario);
		mens.setTipo(this.tipo);
		this.auditoriaImpl.auditar(mens);
	}
	
	/* (non-Javadoc)
	 * @see com.prinevio.frwk.auditoria.AuditoriaServicio#inicioOperacion(java.lang.String, java.lang.String, java.lang.String, java.lang.Object, java.lang.String)
	 */
	@Override
	public void inicioOperacion(String usuario, String tipo, String operacion, Object params, String idPeticion) {
		this.usuario = usuario;
		this.tipo = tipo;
		this.operacion = operacion;
		this.params = params;
		this.idPeticion = idPeticion;
		this.tiempoInicial = System.currentTimeMillis();
	}

}

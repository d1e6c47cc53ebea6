/*
 * Holds one audit record: service, user, request id, application name, fecHora, a long tiempo and
 * excepcion text, plus a list of AuditCampoValor fields. EscritorBD writes each record as one
 * FRWK_AUDIT_REG row followed by one FRWK_AUDIT_CAMPO row per field.
 */
package com.prinevio.frwk.auditoria.impl.db;

import java.util.Date;
import java.util.List;

public class AuditRegistroValor {
	private String codRegistro;
	private Date fecHora;
	private String codUsuario;
	private String codServicio;
	private long tiempo;
	private String excepcion;
	private String nomAplicacion;
	private String idPeticion;
	private List<AuditCampoValor> campos;

	public String getCodRegistro() {
		return codRegistro;
	}

	public String getCodServicio() {
		return codServicio;
	}

	public String getCodUsuario() {
		return codUsuario;
	}

	/**
	 * EscritorBD overwrites codRegistro with a freshly generated code before inserting, so any
	 * value set here beforehand is replaced.
	 */
	public void setCodRegistro(String valor) {
		this.codRegistro = valor != null ? valor.trim() : null;
	}

	public void setCodServicio(String valor) {
		this.codServicio = valor != null ? valor.trim() : null;
	}

	public void setCodUsuario(String valor) {
		this.codUsuario = valor != null ? valor.trim() : null;
	}

	public Date getFecHora() {
		return fecHora;
	}

	/**
	 * fecHora must be non-null before EscritorBD.insertRegistro runs, because it calls getTime()
	 * on it for both tables.
	 */
	public void setFecHora(Date fecHora) {
		this.fecHora = fecHora;
	}

	public long getTiempo() {
		return tiempo;
	}

	public void setTiempo(long tiempo) {
		this.tiempo = tiempo;
	}

	public String getExcepcion() {
		return excepcion;
	}

	/**
	 * Unlike the String setters above, excepcion and nomAplicacion are stored without trimming.
	 */
	public void setExcepcion(String excepcion) {
		this.excepcion = excepcion;
	}

	public List<AuditCampoValor> getCampos() {
		return campos;
	}

	/**
	 * The list is kept by reference. A null list means only the record row is written, with no
	 * field rows.
	 */
	public void setCampos(List<AuditCampoValor> campos) {
		this.campos = campos;
	}

	public String getNomAplicacion() {
		return nomAplicacion;
	}

	public void setNomAplicacion(String nomAplicacion) {
		this.nomAplicacion = nomAplicacion;
	}

	public String getIdPeticion() {
		return idPeticion;
	}

	public void setIdPeticion(String valor) {
		this.idPeticion = valor != null ? valor.trim() : null;
	}

}

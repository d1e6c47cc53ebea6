/*
 * Holds one audited field name and value with a record code, trimming every value it is given and
 * keeping null as null. When EscritorBD stores a field, it writes the parent record's code instead
 * of this codRegistro.
 */
package com.prinevio.frwk.auditoria.impl.db;

public class AuditCampoValor {
	private String codRegistro;
	private String nomCampo;
	private String valCampo;

	public String getCodRegistro() {
		return codRegistro;
	}

	public String getNomCampo() {
		return nomCampo;
	}

	public String getValCampo() {
		return valCampo;
	}

	public void setCodRegistro(String valor) {
		this.codRegistro = valor != null ? valor.trim() : null;
	}

	public void setNomCampo(String valor) {
		this.nomCampo = valor != null ? valor.trim() : null;
	}

	public void setValCampo(String valor) {
		this.valCampo = valor != null ? valor.trim() : null;
	}

}

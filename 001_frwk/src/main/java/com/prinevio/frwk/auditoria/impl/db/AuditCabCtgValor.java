/*
 * Holds one row of string settings for a service code, laid out as twelve pairs of fields that
 * share a suffix, one prefixed indAud and one prefixed nomSal. Every setter trims surrounding
 * whitespace before storing and keeps null as null, so a value read back never has leading or
 * trailing blanks. Getters return the stored value unchanged, and no field is checked against
 * another.
 */
package com.prinevio.frwk.auditoria.impl.db;

/**
 * Plain mutable holder with only the default constructor, so every field is null until its setter
 * runs. The pairs are filled independently, and nothing enforces that both halves of a pair are
 * set.
 */
public class AuditCabCtgValor {
	/**
	 * The service code is the one field without a paired counterpart. It is trimmed like the rest.
	 */
	private String codServicio;
	private String indAudEstacion;
	private String nomSalEstacion;
	private String indAudNumModulo;
	private String nomSalNumModulo;
	private String indAudTipPerfil;
	private String nomSalTipPerfil;
	private String indAudTipOrgI;
	private String nomSalTipOrgI;
	private String indAudCodOrgI;
	private String nomSalCodOrgI;
	private String indAudCodContr;
	private String nomSalCodContr;
	private String indAudCodEntD;
	private String nomSalCodEntD;
	private String indAudCodProy;
	private String nomSalCodProy;
	private String indAudCodGrupo;
	private String nomSalCodGrupo;
	private String indAudCodProcto;
	private String nomSalCodProcto;
	
	/**
	 * The TipOrgE and Responsable pairs follow the same trimmed-String pattern as the pairs above.
	 * Adding another pair means adding a field, a getter and a trimming setter.
	 */
	private String indAudTipOrgE;
	private String nomSalTipOrgE;
	
	private String indAudResponsable;
	private String nomSalResponsable;
	

	/**
	 * Trimming happens on write, so whatever a getter returns is already trimmed.
	 */
	public String getCodServicio() {
		return codServicio;
	}


	public String getIndAudCodContr() {
		return indAudCodContr;
	}


	public String getIndAudCodEntD() {
		return indAudCodEntD;
	}


	public String getIndAudCodGrupo() {
		return indAudCodGrupo;
	}


	public String getIndAudCodOrgI() {
		return indAudCodOrgI;
	}


	public String getIndAudCodProcto() {
		return indAudCodProcto;
	}


	public String getIndAudCodProy() {
		return indAudCodProy;
	}


	public String getIndAudEstacion() {
		return indAudEstacion;
	}


	public String getIndAudNumModulo() {
		return indAudNumModulo;
	}


	public String getIndAudTipOrgE() {
		return indAudTipOrgE;
	}


	public String getIndAudTipOrgI() {
		return indAudTipOrgI;
	}


	public String getIndAudTipPerfil() {
		return indAudTipPerfil;
	}


	public String getNomSalCodContr() {
		return nomSalCodContr;
	}


	public String getNomSalCodEntD() {
		return nomSalCodEntD;
	}


	public String getNomSalCodGrupo() {
		return nomSalCodGrupo;
	}


	public String getNomSalCodOrgI() {
		return nomSalCodOrgI;
	}


	public String getNomSalCodProcto() {
		return nomSalCodProcto;
	}


	public String getNomSalCodProy() {
		return nomSalCodProy;
	}


	public String getNomSalEstacion() {
		return nomSalEstacion;
	}


	public String getNomSalNumModulo() {
		return nomSalNumModulo;
	}


	public String getNomSalTipOrgE() {
		return nomSalTipOrgE;
	}


	public String getNomSalTipOrgI() {
		return nomSalTipOrgI;
	}


	public String getNomSalTipPerfil() {
		return nomSalTipPerfil;
	}


	public void setCodServicio(String valor) {
		// Example: " 01 " is stored as "01", and "   " becomes "" rather than null. Callers
		// testing for absence must therefore check both null and empty.
		this.codServicio = valor!=null? valor.trim() : null;
	}


	/**
	 * Like every setter here, it trims but does not validate, so any string, including an empty
	 * one, is accepted.
	 */
	public void setIndAudCodContr(String valor) {
		this.indAudCodContr = valor!=null? valor.trim() : null;
	}


	public void setIndAudCodEntD(String valor) {
		this.indAudCodEntD = valor!=null? valor.trim() : null;
	}


	public void setIndAudCodGrupo(String valor) {
		this.indAudCodGrupo = valor!=null? valor.trim() : null;
	}


	public void setIndAudCodOrgI(String valor) {
		this.indAudCodOrgI = valor!=null? valor.trim() : null;
	}


	public void setIndAudCodProcto(String valor) {
		this.indAudCodProcto = valor!=null? valor.trim() : null;
	}


	public void setIndAudCodProy(String valor) {
		this.indAudCodProy = valor!=null? valor.trim() : null;
	}


	public void setIndAudEstacion(String valor) {
		this.indAudEstacion = valor!=null? valor.trim() : null;
	}


	public void setIndAudNumModulo(String valor) {
		this.indAudNumModulo = valor!=null? valor.trim() : null;
	}


	public void setIndAudTipOrgE(String valor) {
		this.indAudTipOrgE = valor!=null? valor.trim() : null;
	}


	public void setIndAudTipOrgI(String valor) {
		this.indAudTipOrgI = valor!=null? valor.trim() : null;
	}


	public void setIndAudTipPerfil(String valor) {
		this.indAudTipPerfil = valor!=null? valor.trim() : null;
	}


	public void setNomSalCodContr(String valor) {
		this.nomSalCodContr = valor!=null? valor.trim() : null;
	}


	public void setNomSalCodEntD(String valor) {
		this.nomSalCodEntD = valor!=null? valor.trim() : null;
	}


	public void setNomSalCodGrupo(String valor) {
		this.nomSalCodGrupo = valor!=null? valor.trim() : null;
	}


	public void setNomSalCodOrgI(String valor) {
		this.nomSalCodOrgI = valor!=null? valor.trim() : null;
	}


	public void setNomSalCodProcto(String valor) {
		this.nomSalCodProcto = valor!=null? valor.trim() : null;
	}


	public void setNomSalCodProy(String valor) {
		this.nomSalCodProy = valor!=null? valor.trim() : null;
	}


	public void setNomSalEstacion(String valor) {
		this.nomSalEstacion = valor!=null? valor.trim() : null;
	}


	public void setNomSalNumModulo(String valor) {
		this.nomSalNumModulo = valor!=null? valor.trim() : null;
	}


	public void setNomSalTipOrgE(String valor) {
		this.nomSalTipOrgE = valor!=null? valor.trim() : null;
	}


	public void setNomSalTipOrgI(String valor) {
		this.nomSalTipOrgI = valor!=null? valor.trim() : null;
	}


	public void setNomSalTipPerfil(String valor) {
		this.nomSalTipPerfil = valor!=null? valor.trim() : null;
	}


	/**
	 * The Responsable accessors sit after the others but behave exactly like them.
	 */
	public String getIndAudResponsable() {
		return indAudResponsable;
	}


	public String getNomSalResponsable() {
		return nomSalResponsable;
	}


	public void setIndAudResponsable(String valor) {
		this.indAudResponsable = valor!=null? valor.trim() : null;
	}


	public void setNomSalResponsable(String valor) {
		// A null input clears the field, because null is stored as is instead of being trimmed.
		this.nomSalResponsable = valor!=null? valor.trim() : null;
	}

}

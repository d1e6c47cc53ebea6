package com.prinevio.frwk.auditoria.impl.db;

import java.util.regex.Pattern;

/**
 * Audit configuration of one service, with its element definitions.
 */
public class AuditSrvValor {
	/**
	 * Single-letter codes meant for tipo. setTipo stores any trimmed value without checking it
	 * against these.
	 */
	static final public String TIPO_JAVA = "J";
	static final public String TIPO_SERVICIO = "S";
	static final public String TIPO_URL = "U";
	static final public String TIPO_TRANSACCION = "T";
	static final public String TIPO_CATS = "C";

	/**
	 * Both arrays are stored and returned by reference, and either may be null.
	 */
	private AuditElJavaValor[] auditJavas;
	
	private AuditElCtgValor[] auditCtgs;

	private String codServicio;
	private boolean isActivo;
	private String tipo;
	private String valNomServicio;
	/**
	 * This is a compiled Pattern held as given. toString prints it through Pattern.toString.
	 */
	private Pattern pattern;
	private String idApp;
	private String valNomSalida;
	private boolean isObligatorio;

	public String getCodServicio() {
		return codServicio;
	}

	public String getTipo() {
		return tipo;
	}

	public void setCodServicio(String valor) {
		this.codServicio = valor != null ? valor.trim() : null;
	}

	public void setTipo(String valor) {
		this.tipo = valor != null ? valor.trim() : null;
	}

	/**
	 * @return the auditJavas
	 */
	public AuditElJavaValor[] getAuditJavas() {
		return auditJavas;
	}

	/**
	 * @param auditJavas
	 *            the auditJavas to set
	 */
	public void setAuditJavas(AuditElJavaValor[] auditJavas) {
		this.auditJavas = auditJavas;
	}

	/**
	 * @return the valNomServicio
	 */
	public String getValNomServicio() {
		return valNomServicio;
	}

	/**
	 * @param valor
	 *            the valNomServicio to set
	 */
	public void setValNomServicio(String valor) {
		this.valNomServicio = valor != null ? valor.trim() : null;
	}

	/**
	 * @return the idApp
	 */
	public String getIdApp() {
		return idApp;
	}

	/**
	 * @param valor
	 *            the idApp to set
	 */
	public void setIdApp(String valor) {
		this.idApp = valor != null ? valor.trim() : null;
	}

	/**
	 * @return the valNomSalida
	 */
	public String getValNomSalida() {
		return valNomSalida;
	}

	/**
	 * @param valor
	 *            the valNomSalida to set
	 */
	public void setValNomSalida(String valor) {
		this.valNomSalida = valor != null ? valor.trim() : null;
	}

	/**
	 * @return the pattern
	 */
	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * @param pattern
	 *            the pattern to set
	 */
	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the isObligatorio
	 */
	public boolean isObligatorio() {
		return isObligatorio;
	}

	/**
	 * @param isObligatorio
	 *            the isObligatorio to set
	 */
	public void setObligatorio(boolean isObligatorio) {
		// Named setObligatorio/isObligatorio so bean introspection sees a property "obligatorio"
		// rather than "isObligatorio".
		this.isObligatorio = isObligatorio;
	}

	/**
	 * @return the isActivo
	 */
	public boolean isActivo() {
		return isActivo;
	}

	/**
	 * @param isActivo
	 *            the isActivo to set
	 */
	public void setActivo(boolean isActivo) {
		// The same naming rule applies here, so the property is "activo".
		this.isActivo = isActivo;
	}

	/**
	 * @return the auditCtgs
	 */
	public AuditElCtgValor[] getAuditCtgs() {
		return auditCtgs;
	}

	/**
	 * @param auditCtgs
	 *            the auditCtgs to set
	 */
	public void setAuditCtgs(AuditElCtgValor[] auditCtgs) {
		this.auditCtgs = auditCtgs;
	}

	/**
	 * The element arrays are left out of this output.
	 */
	@Override
	public String toString() {
		return "codServicio=" + codServicio + ", isActivo=" + isActivo + ", tipo=" + tipo + ", valNomServicio=" + valNomServicio + ", pattern=" + pattern + ", idApp=" + idApp + ", valNomSalida=" + valNomSalida + ", isObligatorio=" + isObligatorio;
	}
}

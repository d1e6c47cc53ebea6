/*
 * Audited user as read by LectorBD: the trimmed id plus a mandatory flag that is true only when
 * the OBLIGATORIO column holds "S".
 */
package com.prinevio.frwk.auditoria.impl.db;

public class UsuarioValor {
	private String id;
	private boolean obligatorio;

	public String getId() {
		return id;
	}
	public boolean isObligatorio() {
		return obligatorio;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setObligatorio(boolean obligatorio) {
		this.obligatorio = obligatorio;
	}

}

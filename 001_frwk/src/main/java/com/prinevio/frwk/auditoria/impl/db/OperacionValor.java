/*
 * Pairs an operation id and a mandatory flag with its AuditSrvValor. toString prints all three,
 * the service through its own toString, so a missing service appears as "auditSrvValor=[null]".
 */
package com.prinevio.frwk.auditoria.impl.db;

public class OperacionValor {
	private String id;
	private boolean obligatorio;
	private AuditSrvValor auditSrvValor;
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
	
	public AuditSrvValor getAuditSrvValor() {
		return auditSrvValor;
	}
	public void setAuditSrvValor(AuditSrvValor auditSrvValor) {
		this.auditSrvValor = auditSrvValor;
	}
	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb
		.append("id=").append(id)
		.append(" obligatorio=").append(obligatorio)
		.append(" auditSrvValor=[").append(auditSrvValor).append("]");
		
		return sb.toString();
	}
}

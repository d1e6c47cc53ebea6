/*
 * Stand-in de IBM CICS Transaction Gateway (clase ECIInteractionSpec del conector ECI).
 * Sólo los miembros que usa el framework: los datos de la llamada ECI a un programa CICS.
 */
package com.ibm.connector2.cics;

import javax.resource.cci.InteractionSpec;

public class ECIInteractionSpec implements InteractionSpec {

	private static final long serialVersionUID = 1L;

	private String TPNName;
	private String tranName;
	private String functionName;
	private int interactionVerb = SYNC_SEND_RECEIVE;
	private int commareaLength;

	public String getTPNName() {
		return TPNName;
	}
	public void setTPNName(String tpnName) {
		this.TPNName = tpnName;
	}
	public String getTranName() {
		return tranName;
	}
	public void setTranName(String tranName) {
		this.tranName = tranName;
	}
	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	public int getInteractionVerb() {
		return interactionVerb;
	}
	public void setInteractionVerb(int interactionVerb) {
		this.interactionVerb = interactionVerb;
	}
	public int getCommareaLength() {
		return commareaLength;
	}
	public void setCommareaLength(int commareaLength) {
		this.commareaLength = commareaLength;
	}
}

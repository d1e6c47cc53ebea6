/*
 * Stand-in de IBM CICS Transaction Gateway (clase ECIChannelRecord del conector ECI).
 * Un canal CICS: registro con nombre que guarda nombre de contenedor -> datos.
 */
package com.ibm.connector2.cics;

import java.util.HashMap;

import javax.resource.cci.MappedRecord;

@SuppressWarnings("rawtypes")
public class ECIChannelRecord extends HashMap implements MappedRecord {

	private static final long serialVersionUID = 1L;

	private String recordName;
	private String recordShortDescription;

	public ECIChannelRecord(String channelName) {
		this.recordName = channelName;
	}

	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String name) {
		this.recordName = name;
	}
	public String getRecordShortDescription() {
		return recordShortDescription;
	}
	public void setRecordShortDescription(String description) {
		this.recordShortDescription = description;
	}
	public Object clone() {
		return super.clone();
	}
}

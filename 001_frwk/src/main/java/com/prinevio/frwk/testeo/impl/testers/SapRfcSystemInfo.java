/*
 * Bean holding the result structure of the RFC_SYSTEM_INFO call: five scalar fields plus a nested
 * SapRfcsiExport structure. The static property annotations describe each field by RFC field name,
 * type, direction and length. Every property is OUT, and only CURRENT_RESOURCES is flagged as a
 * primary key. Setters record each property name in the set of assigned attributes. setRecord and
 * getRecord bind the bean to an adapter record in the same way as SapObjetoTestSapWrapper, which
 * holds this bean as its parameter.
 */
package com.prinevio.frwk.testeo.impl.testers;

import com.ibm.despi.exception.DESPIException;
import com.ibm.j2ca.base.WBIStructuredRecord;
import com.ibm.j2ca.extension.dataexchange.bean.DEFactoryJavaBean;
import com.ibm.j2ca.extension.metadata.internal.bean.BeanMetadata;

import commonj.connector.runtime.DataBindingException;
import commonj.connector.runtime.RecordHolder;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.resource.cci.Record;

public class SapRfcSystemInfo  implements Record, BeanMetadata, RecordHolder, Serializable {

	private static final long serialVersionUID = 6351924730469850534L;
	private String cciRecordName;
	private transient Record record;
	private transient Record rtnRecord;
	private String recordShortDescription;
	private DEFactoryJavaBean factory = new DEFactoryJavaBean();
	/**
	 * Shared static maps, filled once when the class loads. No object annotations are added in
	 * this class, so getObjectAnnotations returns an empty map.
	 */
	public static LinkedHashMap propertyAnnotations = new LinkedHashMap();
	public static LinkedHashMap objectAnnotations = new LinkedHashMap();
	private HashSet _setAttributes = new HashSet();
	/**
	 * Bound to DIALOG_USER_TYPE, a CHAR of length 1.
	 */
	private String SeeStructureRfcsi1054935817;
	/**
	 * Bound to RFC_LOGIN_COMPLETE, a CHAR of length 1.
	 */
	private String SeeStructureRfcsi624566047;
	/**
	 * Bound to CURRENT_RESOURCES, an INT.
	 */
	private Integer SeeStructureRfcsi;
	/**
	 * Bound to MAXIMAL_RESOURCES, an INT.
	 */
	private Integer SeeStructureRfcsi1856312231;
	/**
	 * Bound to RECOMMENDED_DELAY, an INT.
	 */
	private Integer SeeStructureRfcsi1921663393;
	/**
	 * Nested structure bound to RFCSI_EXPORT.
	 */
	private SapRfcsiExport SapRfcsiExport;
	/**
	 * Lists the six property names in the same order as their annotation entries; each entry
	 * matches an annotation key and a getter and setter pair.
	 */
	public static final String[] propertyOrder = { "SeeStructureRfcsi1054935817", "SeeStructureRfcsi624566047", "SeeStructureRfcsi", "SeeStructureRfcsi1856312231", "SeeStructureRfcsi1921663393", "SapRfcsiExport" };
	
	static {
	LinkedHashMap annotation = new LinkedHashMap();
	
			// Each property gets a new map. Reusing one map would leave every key pointing at the
			// values of the last entry.
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "DIALOG_USER_TYPE");
			annotation.put("Description", "See structure RFCSI");
			annotation.put("FieldType", "CHAR");
			annotation.put("PrimaryKey", new Boolean("false"));
			annotation.put("ParameterType", "OUT");
			// CHAR fields carry their length of 1, while INT fields and the nested structure use
			// 0.
			annotation.put("MaxLength", new Integer("1"));
		propertyAnnotations.put("SeeStructureRfcsi1054935817", annotation);
	
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "RFC_LOGIN_COMPLETE");
			annotation.put("Description", "See structure RFCSI");
			annotation.put("FieldType", "CHAR");
			annotation.put("PrimaryKey", new Boolean("false"));
			annotation.put("ParameterType", "OUT");
			annotation.put("MaxLength", new Integer("1"));
		propertyAnnotations.put("SeeStructureRfcsi624566047", annotation);
	
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "CURRENT_RESOURCES");
			annotation.put("Description", "See structure RFCSI");
			annotation.put("FieldType", "INT");
			// The only property marked as a primary key.
			annotation.put("PrimaryKey", new Boolean("true"));
			annotation.put("ParameterType", "OUT");
			annotation.put("MaxLength", new Integer("0"));
		propertyAnnotations.put("SeeStructureRfcsi", annotation);
	
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "MAXIMAL_RESOURCES");
			annotation.put("Description", "See structure RFCSI");
			annotation.put("FieldType", "INT");
			annotation.put("PrimaryKey", new Boolean("false"));
			annotation.put("ParameterType", "OUT");
			annotation.put("MaxLength", new Integer("0"));
		propertyAnnotations.put("SeeStructureRfcsi1856312231", annotation);
	
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "RECOMMENDED_DELAY");
			annotation.put("Description", "See structure RFCSI");
			annotation.put("FieldType", "INT");
			annotation.put("PrimaryKey", new Boolean("false"));
			annotation.put("ParameterType", "OUT");
			annotation.put("MaxLength", new Integer("0"));
		propertyAnnotations.put("SeeStructureRfcsi1921663393", annotation);
	
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "RFCSI_EXPORT");
			annotation.put("Description", "See structure RFCSI");
			annotation.put("PrimaryKey", new Boolean("false"));
			annotation.put("ParameterType", "OUT");
			annotation.put("MaxLength", new Integer("0"));
			// This entry has no FieldType; ContainedType names the nested bean class instead.
			annotation.put("ContainedType", SapRfcsiExport.class);
		propertyAnnotations.put("SapRfcsiExport", annotation);
	
	
	}
	
	public String getSeeStructureRfcsi1054935817() {
		return SeeStructureRfcsi1054935817;
	}

	public void setSeeStructureRfcsi1054935817(String SeeStructureRfcsi1054935817) {
		this.SeeStructureRfcsi1054935817=SeeStructureRfcsi1054935817;
		// Every setter records its property name, so getSetAttributes shows which outputs were
		// assigned, including null assignments.
		_setAttributes.add("SeeStructureRfcsi1054935817");
	}
	public String getSeeStructureRfcsi624566047() {
		return SeeStructureRfcsi624566047;
	}

	public void setSeeStructureRfcsi624566047(String SeeStructureRfcsi624566047) {
		this.SeeStructureRfcsi624566047=SeeStructureRfcsi624566047;
		_setAttributes.add("SeeStructureRfcsi624566047");
	}
	public Integer getSeeStructureRfcsi() {
		return SeeStructureRfcsi;
	}

	public void setSeeStructureRfcsi(Integer SeeStructureRfcsi) {
		this.SeeStructureRfcsi=SeeStructureRfcsi;
		_setAttributes.add("SeeStructureRfcsi");
	}
	public Integer getSeeStructureRfcsi1856312231() {
		return SeeStructureRfcsi1856312231;
	}

	public void setSeeStructureRfcsi1856312231(Integer SeeStructureRfcsi1856312231) {
		this.SeeStructureRfcsi1856312231=SeeStructureRfcsi1856312231;
		_setAttributes.add("SeeStructureRfcsi1856312231");
	}
	public Integer getSeeStructureRfcsi1921663393() {
		return SeeStructureRfcsi1921663393;
	}

	public void setSeeStructureRfcsi1921663393(Integer SeeStructureRfcsi1921663393) {
		this.SeeStructureRfcsi1921663393=SeeStructureRfcsi1921663393;
		_setAttributes.add("SeeStructureRfcsi1921663393");
	}
	public SapRfcsiExport getSapRfcsiExport() {
		return SapRfcsiExport;
	}

	public void setSapRfcsiExport(SapRfcsiExport SapRfcsiExport) {
		this.SapRfcsiExport=SapRfcsiExport;
		_setAttributes.add("SapRfcsiExport");
	}
	
	public Map getObjectAnnotations() {
		return objectAnnotations;
	}
	
	public Map getPropertyAnnotations() {
		return propertyAnnotations;
	}
	
	public Set getSetAttributes() {
		return _setAttributes;
	}

	/**
	 * A non-structured record is only passed to the factory. A WBIStructuredRecord is stored and
	 * read into this bean through initializeOutput and then getNext(true), with DESPIException
	 * wrapped as DataBindingException.
	 */
	public void setRecord(javax.resource.cci.Record aRecord) throws DataBindingException {
		if (!(aRecord instanceof WBIStructuredRecord)) {
	    	factory.setBoundObject(aRecord);
	    } else {
	    	try {
	    		factory.setBoundObject(this);
	    		record = (WBIStructuredRecord)aRecord;
	    		((WBIStructuredRecord) record).initializeOutput(factory, this);
	    		((WBIStructuredRecord) record).getNext(true);
	    	} catch(DESPIException e) {
	    		DataBindingException exn = new DataBindingException(e);
	    		throw exn;
	    	}
	    }
	}
	
	/**
	 * Builds a new record of the bound record's class and fills it from this bean through
	 * initializeInput. If setRecord never stored a structured record, the bean itself is returned.
	 */
	public Record getRecord() throws DataBindingException {
		if (record != null) {
			try {
				// Requires an accessible no-argument constructor on the bound record's class;
				// failures become DataBindingException.
				rtnRecord = (Record) record.getClass().newInstance();
				factory.setBoundObject(this);
				((WBIStructuredRecord)rtnRecord).initializeInput(factory, this);
			} catch(IllegalAccessException e) { 
	        	DataBindingException ie = new DataBindingException(e);
	            throw ie;
	        } catch(InstantiationException e) {
	        	DataBindingException ie = new DataBindingException(e);
	            throw ie;
	    	} catch (DESPIException e) {                
	    		DataBindingException exn = new DataBindingException(e);
				throw exn;
			}
			return rtnRecord;
		} else {
			return this;
		}
	}
	
	public void setRecordName(String cciRecordName) {
	    this.cciRecordName = cciRecordName;
	}
	
	public String getRecordName() {
		return cciRecordName;
	}
	
	public void setRecordShortDescription(String recordShortDescription) {
	    this.recordShortDescription = recordShortDescription;    
	}
	
	public String getRecordShortDescription() {
	    return recordShortDescription;    
	}
	
	/**
	 * Shallow copy: the clone shares the factory, the attribute set and the SapRfcsiExport
	 * instance with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}

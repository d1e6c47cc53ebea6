/*
 * Bean for an adapter call through the J2CA data-exchange API. Its static annotations declare a
 * single BAPI operation named Create that maps to RFC_SYSTEM_INFO, and that call's one INOUT
 * parameter is held as a SapRfcSystemInfo bean. setRecord binds an incoming adapter record to this
 * bean through the factory. getRecord builds a new record of the same class filled from this bean,
 * or returns the bean itself when no record was bound.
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
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.resource.cci.Record;

public class SapObjetoTestSapWrapper  implements Record, BeanMetadata, RecordHolder, Serializable {

	private static final long serialVersionUID = -6062026866160949454L;
	private String cciRecordName;
	/**
	 * Transient, so after deserialization it is null and getRecord returns this bean.
	 */
	private transient Record record;
	private transient Record rtnRecord;
	private String recordShortDescription;
	private DEFactoryJavaBean factory = new DEFactoryJavaBean();
	/**
	 * Static maps shared by all instances and filled once by the static block below.
	 */
	public static LinkedHashMap propertyAnnotations = new LinkedHashMap();
	public static LinkedHashMap objectAnnotations = new LinkedHashMap();
	/**
	 * Holds the names of properties assigned through setters, as reported by getSetAttributes. A
	 * null assignment is recorded too.
	 */
	private HashSet _setAttributes = new HashSet();
	private SapRfcSystemInfo SapRfcSystemInfo;
	public static final String[] propertyOrder = { "SapRfcSystemInfo" };
	static {
		objectAnnotations.put("Type", "BAPI");
		LinkedList operationList = new LinkedList();
		LinkedHashMap operation = new LinkedHashMap();
		LinkedList methodNameList = new LinkedList();
			methodNameList.add("RFC_SYSTEM_INFO");
		operation.put("MethodName", methodNameList);
		
		operation.put("Name", "Create");
		operationList.add(operation);
		objectAnnotations.put("Operation", operationList);
	
	LinkedHashMap annotation = new LinkedHashMap();
	
			// Links the bean property to the RFC field name and names SapRfcSystemInfo as its
			// nested record type.
			annotation = new LinkedHashMap();
			annotation.put("FieldName", "RFC_SYSTEM_INFO");
			annotation.put("PrimaryKey", new Boolean("true"));
			annotation.put("ParameterType", "INOUT");
			annotation.put("MaxLength", new Integer("0"));
			annotation.put("ContainedType", SapRfcSystemInfo.class);
		propertyAnnotations.put("SapRfcSystemInfo", annotation);
	
	}
	
	public SapRfcSystemInfo getSapRfcSystemInfo() {
		return SapRfcSystemInfo;
	}

	public void setSapRfcSystemInfo(SapRfcSystemInfo SapRfcSystemInfo) {
		this.SapRfcSystemInfo=SapRfcSystemInfo;
		_setAttributes.add("SapRfcSystemInfo");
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
	 * A non-structured record is only handed to the factory. A WBIStructuredRecord is kept and
	 * read into this bean by initializeOutput followed by getNext(true). A DESPIException is
	 * rethrown as DataBindingException.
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
	
	public Record getRecord() throws DataBindingException {
		if (record != null) {
			try {
				// The bound record's class needs an accessible no-argument constructor; reflection
				// failures are wrapped in DataBindingException.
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
	 * Object.clone makes a shallow copy, so the clone shares the attribute set, factory and nested
	 * bean with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}

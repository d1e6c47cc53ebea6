/*
 * Binds the nineteen string fields of an RFC system-information structure to a connector record
 * and supplies per-field metadata for the data-binding runtime. Setters store a value and also add
 * the property name to _setAttributes, so callers can tell which fields were assigned. setRecord
 * reads a WBIStructuredRecord into this bean through a DEFactoryJavaBean bound to it. getRecord
 * does the reverse: it creates a new record of the same class and initializes it as input from
 * this bean. The static propertyAnnotations and propertyOrder describe every property by name, and
 * those names must match the strings the setters add.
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

/**
 * Implementing Record lets getRecord return the bean itself when no structured record is held.
 * Because the CCI Record interface extends Cloneable and Serializable, the super.clone call in
 * clone succeeds.
 */
public class SapRfcsiExport implements Record, BeanMetadata, RecordHolder, java.io.Serializable {
    /**
     * Each instance has its own factory, but setRecord and getRecord re-point its bound object on
     * every call, so it reflects only the most recent call.
     */
    private DEFactoryJavaBean factory = new DEFactoryJavaBean();
    /**
     * Raw set of property names whose setter has run, including setters called with null. Repeated
     * calls add nothing new, and this class never removes names, so it only grows over the bean's
     * life.
     */
    private HashSet _setAttributes = new HashSet();
    /**
     * All fields are plain Strings declared in propertyOrder order. The MaxLength values in
     * propertyAnnotations are not enforced by any code in this class.
     */
    private String	 RfcVersiónLog;
    private String	 JuegoDeCaracteresDenominaciónSap;
    private String	 RepresentaciónDeEntero12LittleBigEndian;
    private String	 RepresentaciónConComaFlotante1Ieee2Ibm370;
    private String	 DestinoLógicoSeráIndicadoAlLlamarLaFunción;
    private String	 CampoCharacterLongitud8;
    private String	 SistemaSapNombreDelSistemaSap;
    private String	 SistemaSapNombreDelSistemaSap897843914;
    private String	 NombreHostParaBaseDeDatos;
    private String	 SistemaR3NombreSistemaBaseDeDatosCentral;
    private String	 SistemaSapVersiónReleaseDelSistemaSap;
    private String	 RfcIdentificaciónDeLaMáquinaSap;
    private String	 SistemaR3SistemaOperativoDelServidorAplic;
    private String	 HusoHorarioDiferenciaConUtcEnSegundos;
    private String	 FechaYHoraIndicHorarioVerano;
    private String	 DirecciónIp;
    private String	 ReleaseNúcleo;
    private String	 SistemaR3NombreServidorDeAplicaciones;
    private String	 CampoDeReservaEnRfcsi;

    /**
     * Both record references are transient, so a deserialized bean has record == null and
     * getRecord returns the bean itself until setRecord is called again.
     */
    private transient Record rtnRecord;
    private transient Record record;

    public String getRfcVersiónLog() { 
		return RfcVersiónLog; 
    }
    /**
     * Every setter follows this pattern: assign the field, then add its property name as a
     * literal. That literal must equal the propertyAnnotations key and the propertyOrder entry, so
     * renaming a property means editing all three places.
     */
    public void setRfcVersiónLog(String RfcVersiónLog) { 
	this.RfcVersiónLog = RfcVersiónLog; 
	_setAttributes.add("RfcVersiónLog");
    }
    public String getJuegoDeCaracteresDenominaciónSap() { 
		return JuegoDeCaracteresDenominaciónSap; 
    }
    public void setJuegoDeCaracteresDenominaciónSap(String JuegoDeCaracteresDenominaciónSap) { 
	this.JuegoDeCaracteresDenominaciónSap = JuegoDeCaracteresDenominaciónSap; 
	_setAttributes.add("JuegoDeCaracteresDenominaciónSap");
    }
    public String getRepresentaciónDeEntero12LittleBigEndian() { 
		return RepresentaciónDeEntero12LittleBigEndian; 
    }
    public void setRepresentaciónDeEntero12LittleBigEndian(String RepresentaciónDeEntero12LittleBigEndian) { 
	this.RepresentaciónDeEntero12LittleBigEndian = RepresentaciónDeEntero12LittleBigEndian; 
	_setAttributes.add("RepresentaciónDeEntero12LittleBigEndian");
    }
    public String getRepresentaciónConComaFlotante1Ieee2Ibm370() { 
		return RepresentaciónConComaFlotante1Ieee2Ibm370; 
    }
    public void setRepresentaciónConComaFlotante1Ieee2Ibm370(String RepresentaciónConComaFlotante1Ieee2Ibm370) { 
	this.RepresentaciónConComaFlotante1Ieee2Ibm370 = RepresentaciónConComaFlotante1Ieee2Ibm370; 
	_setAttributes.add("RepresentaciónConComaFlotante1Ieee2Ibm370");
    }
    public String getDestinoLógicoSeráIndicadoAlLlamarLaFunción() { 
		return DestinoLógicoSeráIndicadoAlLlamarLaFunción; 
    }
    public void setDestinoLógicoSeráIndicadoAlLlamarLaFunción(String DestinoLógicoSeráIndicadoAlLlamarLaFunción) { 
	this.DestinoLógicoSeráIndicadoAlLlamarLaFunción = DestinoLógicoSeráIndicadoAlLlamarLaFunción; 
	_setAttributes.add("DestinoLógicoSeráIndicadoAlLlamarLaFunción");
    }
    public String getCampoCharacterLongitud8() { 
		return CampoCharacterLongitud8; 
    }
    public void setCampoCharacterLongitud8(String CampoCharacterLongitud8) { 
	this.CampoCharacterLongitud8 = CampoCharacterLongitud8; 
	_setAttributes.add("CampoCharacterLongitud8");
    }
    public String getSistemaSapNombreDelSistemaSap() { 
		return SistemaSapNombreDelSistemaSap; 
    }
    public void setSistemaSapNombreDelSistemaSap(String SistemaSapNombreDelSistemaSap) { 
	this.SistemaSapNombreDelSistemaSap = SistemaSapNombreDelSistemaSap; 
	_setAttributes.add("SistemaSapNombreDelSistemaSap");
    }
    /**
     * This property's name differs from SistemaSapNombreDelSistemaSap only by the numeric suffix.
     * Its annotation has an identical Description, so FieldName is the only metadata that tells
     * the two apart.
     */
    public String getSistemaSapNombreDelSistemaSap897843914() { 
		return SistemaSapNombreDelSistemaSap897843914; 
    }
    public void setSistemaSapNombreDelSistemaSap897843914(String SistemaSapNombreDelSistemaSap897843914) { 
	this.SistemaSapNombreDelSistemaSap897843914 = SistemaSapNombreDelSistemaSap897843914; 
	_setAttributes.add("SistemaSapNombreDelSistemaSap897843914");
    }
    public String getNombreHostParaBaseDeDatos() { 
		return NombreHostParaBaseDeDatos; 
    }
    public void setNombreHostParaBaseDeDatos(String NombreHostParaBaseDeDatos) { 
	this.NombreHostParaBaseDeDatos = NombreHostParaBaseDeDatos; 
	_setAttributes.add("NombreHostParaBaseDeDatos");
    }
    public String getSistemaR3NombreSistemaBaseDeDatosCentral() { 
		return SistemaR3NombreSistemaBaseDeDatosCentral; 
    }
    public void setSistemaR3NombreSistemaBaseDeDatosCentral(String SistemaR3NombreSistemaBaseDeDatosCentral) { 
	this.SistemaR3NombreSistemaBaseDeDatosCentral = SistemaR3NombreSistemaBaseDeDatosCentral; 
	_setAttributes.add("SistemaR3NombreSistemaBaseDeDatosCentral");
    }
    public String getSistemaSapVersiónReleaseDelSistemaSap() { 
		return SistemaSapVersiónReleaseDelSistemaSap; 
    }
    public void setSistemaSapVersiónReleaseDelSistemaSap(String SistemaSapVersiónReleaseDelSistemaSap) { 
	this.SistemaSapVersiónReleaseDelSistemaSap = SistemaSapVersiónReleaseDelSistemaSap; 
	_setAttributes.add("SistemaSapVersiónReleaseDelSistemaSap");
    }
    public String getRfcIdentificaciónDeLaMáquinaSap() { 
		return RfcIdentificaciónDeLaMáquinaSap; 
    }
    public void setRfcIdentificaciónDeLaMáquinaSap(String RfcIdentificaciónDeLaMáquinaSap) { 
	this.RfcIdentificaciónDeLaMáquinaSap = RfcIdentificaciónDeLaMáquinaSap; 
	_setAttributes.add("RfcIdentificaciónDeLaMáquinaSap");
    }
    public String getSistemaR3SistemaOperativoDelServidorAplic() { 
		return SistemaR3SistemaOperativoDelServidorAplic; 
    }
    public void setSistemaR3SistemaOperativoDelServidorAplic(String SistemaR3SistemaOperativoDelServidorAplic) { 
	this.SistemaR3SistemaOperativoDelServidorAplic = SistemaR3SistemaOperativoDelServidorAplic; 
	_setAttributes.add("SistemaR3SistemaOperativoDelServidorAplic");
    }
    public String getHusoHorarioDiferenciaConUtcEnSegundos() { 
		return HusoHorarioDiferenciaConUtcEnSegundos; 
    }
    public void setHusoHorarioDiferenciaConUtcEnSegundos(String HusoHorarioDiferenciaConUtcEnSegundos) { 
	this.HusoHorarioDiferenciaConUtcEnSegundos = HusoHorarioDiferenciaConUtcEnSegundos; 
	_setAttributes.add("HusoHorarioDiferenciaConUtcEnSegundos");
    }
    public String getFechaYHoraIndicHorarioVerano() { 
		return FechaYHoraIndicHorarioVerano; 
    }
    public void setFechaYHoraIndicHorarioVerano(String FechaYHoraIndicHorarioVerano) { 
	this.FechaYHoraIndicHorarioVerano = FechaYHoraIndicHorarioVerano; 
	_setAttributes.add("FechaYHoraIndicHorarioVerano");
    }
    public String getDirecciónIp() { 
		return DirecciónIp; 
    }
    public void setDirecciónIp(String DirecciónIp) { 
	this.DirecciónIp = DirecciónIp; 
	_setAttributes.add("DirecciónIp");
    }
    public String getReleaseNúcleo() { 
		return ReleaseNúcleo; 
    }
    public void setReleaseNúcleo(String ReleaseNúcleo) { 
	this.ReleaseNúcleo = ReleaseNúcleo; 
	_setAttributes.add("ReleaseNúcleo");
    }
    public String getSistemaR3NombreServidorDeAplicaciones() { 
		return SistemaR3NombreServidorDeAplicaciones; 
    }
    public void setSistemaR3NombreServidorDeAplicaciones(String SistemaR3NombreServidorDeAplicaciones) { 
	this.SistemaR3NombreServidorDeAplicaciones = SistemaR3NombreServidorDeAplicaciones; 
	_setAttributes.add("SistemaR3NombreServidorDeAplicaciones");
    }
    public String getCampoDeReservaEnRfcsi() { 
		return CampoDeReservaEnRfcsi; 
    }
    /**
     * Last setter, with the same pattern as the others; the string "CampoDeReservaEnRfcsi" is the
     * final key in both propertyAnnotations and propertyOrder.
     */
    public void setCampoDeReservaEnRfcsi(String CampoDeReservaEnRfcsi) { 
	this.CampoDeReservaEnRfcsi = CampoDeReservaEnRfcsi; 
	_setAttributes.add("CampoDeReservaEnRfcsi");
    }

    /**
     * Public, static and mutable, so one map serves every instance, and any change made through
     * getPropertyAnnotations is seen by all of them. LinkedHashMap keeps the insertion order of
     * the static block, which matches propertyOrder.
     */
    public static LinkedHashMap propertyAnnotations = new LinkedHashMap();
    /**
     * This class never puts an entry here, so getObjectAnnotations returns this empty shared map
     * unless entries are added to it elsewhere.
     */
    public static LinkedHashMap objectAnnotations = new LinkedHashMap();

    static {
	// Each property gets a freshly allocated map before its keys are put, so no two properties
	// share an annotation map. Every map holds the same six keys in the same order: FieldName,
	// Description, FieldType, PrimaryKey, ParameterType, MaxLength.
	LinkedHashMap annotation = new LinkedHashMap();
	annotation = new LinkedHashMap();
	// RfcVersiónLog is the only property annotated with PrimaryKey true; all eighteen others carry
	// false. Every entry uses FieldType CHAR and ParameterType OUT.
	annotation.put("FieldName", "RFCPROTO");
	annotation.put("Description", "RFC Versión log");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("true"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("3"));
	propertyAnnotations.put("RfcVersiónLog", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCCHARTYP");
	annotation.put("Description", "Juego de caracteres (denominación SAP)");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("4"));
	propertyAnnotations.put("JuegoDeCaracteresDenominaciónSap", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCINTTYP");
	annotation.put("Description", "Representación de entero (1 / 2 = Little / Big Endian)");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("3"));
	propertyAnnotations.put("RepresentaciónDeEntero12LittleBigEndian", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCFLOTYP");
	annotation.put("Description", "Representación con coma flotante (1=IEEE, 2=IBM/370)");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("3"));
	propertyAnnotations.put("RepresentaciónConComaFlotante1Ieee2Ibm370", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCDEST");
	annotation.put("Description", "Destino lógico (será indicado al llamar la función)");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("32"));
	propertyAnnotations.put("DestinoLógicoSeráIndicadoAlLlamarLaFunción", annotation);

	// CampoCharacterLongitud8 maps to FieldName RFCHOST, so the property name and the field name
	// do not follow the same pattern here.
	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCHOST");
	annotation.put("Description", "Campo character, longitud 8");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("8"));
	propertyAnnotations.put("CampoCharacterLongitud8", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCSYSID");
	annotation.put("Description", "Sistema SAP, nombre del sistema SAP");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("8"));
	propertyAnnotations.put("SistemaSapNombreDelSistemaSap", annotation);

	// RFCDATABS reuses the Description of RFCSYSID just above, word for word. A lookup by
	// Description therefore cannot separate the two entries; look them up by property name or
	// FieldName instead.
	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCDATABS");
	annotation.put("Description", "Sistema SAP, nombre del sistema SAP");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("8"));
	propertyAnnotations.put("SistemaSapNombreDelSistemaSap897843914", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCDBHOST");
	annotation.put("Description", "Nombre host para base de datos");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("32"));
	propertyAnnotations.put("NombreHostParaBaseDeDatos", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCDBSYS");
	annotation.put("Description", "Sistema R/3, nombre sistema base de datos central");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("10"));
	propertyAnnotations.put("SistemaR3NombreSistemaBaseDeDatosCentral", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCSAPRL");
	annotation.put("Description", "Sistema SAP, versión release del sistema SAP");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("4"));
	propertyAnnotations.put("SistemaSapVersiónReleaseDelSistemaSap", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCMACH");
	annotation.put("Description", "RFC: Identificación de la máquina SAP");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("5"));
	propertyAnnotations.put("RfcIdentificaciónDeLaMáquinaSap", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCOPSYS");
	annotation.put("Description", "Sistema R/3, sistema operativo del servidor aplic.");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("10"));
	propertyAnnotations.put("SistemaR3SistemaOperativoDelServidorAplic", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCTZONE");
	annotation.put("Description", "Huso horario (diferencia con UTC en segundos)");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("6"));
	propertyAnnotations.put("HusoHorarioDiferenciaConUtcEnSegundos", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCDAYST");
	annotation.put("Description", "Fecha y hora, indic.horario verano");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("1"));
	propertyAnnotations.put("FechaYHoraIndicHorarioVerano", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCIPADDR");
	annotation.put("Description", "Dirección IP");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("15"));
	propertyAnnotations.put("DirecciónIp", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCKERNRL");
	annotation.put("Description", "Release núcleo");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("4"));
	propertyAnnotations.put("ReleaseNúcleo", annotation);

	annotation = new LinkedHashMap();
	// FieldName RFCHOST2 with MaxLength 13 is separate from the RFCHOST entry, which has MaxLength
	// 8.
	annotation.put("FieldName", "RFCHOST2");
	annotation.put("Description", "Sistema R/3, Nombre servidor de aplicaciones");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("13"));
	propertyAnnotations.put("SistemaR3NombreServidorDeAplicaciones", annotation);

	annotation = new LinkedHashMap();
	annotation.put("FieldName", "RFCSI_RESV");
	annotation.put("Description", "Campo de reserva en RFCSI");
	annotation.put("FieldType", "CHAR");
	annotation.put("PrimaryKey", new Boolean("false"));
	annotation.put("ParameterType", "OUT");
	annotation.put("MaxLength", new Integer("12"));
	propertyAnnotations.put("CampoDeReservaEnRfcsi", annotation);

    }

    /**
     * The final modifier fixes only the array reference; its elements could still be reassigned.
     * The nineteen names list properties in declaration order and must match the
     * propertyAnnotations keys exactly, accented characters included.
     */
    static  final public String[] propertyOrder = {
	"RfcVersiónLog",
	"JuegoDeCaracteresDenominaciónSap",
	"RepresentaciónDeEntero12LittleBigEndian",
	"RepresentaciónConComaFlotante1Ieee2Ibm370",
	"DestinoLógicoSeráIndicadoAlLlamarLaFunción",
	"CampoCharacterLongitud8",
	"SistemaSapNombreDelSistemaSap",
	"SistemaSapNombreDelSistemaSap897843914",
	"NombreHostParaBaseDeDatos",
	"SistemaR3NombreSistemaBaseDeDatosCentral",
	"SistemaSapVersiónReleaseDelSistemaSap",
	"RfcIdentificaciónDeLaMáquinaSap",
	"SistemaR3SistemaOperativoDelServidorAplic",
	"HusoHorarioDiferenciaConUtcEnSegundos",
	"FechaYHoraIndicHorarioVerano",
	"DirecciónIp",
	"ReleaseNúcleo",
	"SistemaR3NombreServidorDeAplicaciones",
	"CampoDeReservaEnRfcsi" };

    /**
     * Fixed so that a change to the class does not by itself alter the serialization identity. The
     * transient record fields are not part of the serialized form.
     */
    private static final long serialVersionUID = -5800454976323993904L;
	
    /**
     * Object.clone makes a shallow copy, so the clone shares this bean's factory and
     * _setAttributes set. A setter called on the clone also adds the name to the original's set.
     */
    public Object clone () throws CloneNotSupportedException {
	return super.clone ();
    }
	
    public Map getObjectAnnotations() { return objectAnnotations; }

    /**
     * Returns the live static map rather than a copy.
     */
    public Map getPropertyAnnotations() { return propertyAnnotations; }
	
    /**
     * Returns the live instance set, so a caller that modifies it changes what later calls report.
     */
    public Set getSetAttributes() { return this._setAttributes; }

    /**
     * Plain holders set and read through the accessors at the end of the class. They are not
     * transient, so they survive serialization, and they are null until set.
     */
    private String cciRecordName;
    private String recordShortDescription;
	
    /**
     * setRecord sets the record for output.
     *
     * @param aRecord Record
     * @exception DataBindingException
     */


    public void setRecord(Record aRecord) throws DataBindingException {
	// When the record is not a WBIStructuredRecord, the factory is bound to that record and
	// nothing else happens. The bean's fields are left unchanged and this.record keeps its
	// previous value.
	if (!(aRecord instanceof WBIStructuredRecord)) {
	    factory.setBoundObject(aRecord);
	} else {
	    try {
		// The factory is bound to this bean first, so initializeOutput receives a factory pointing
		// at the object to fill. getNext(true) is then called on the record just initialized.
		factory.setBoundObject(this);
		// Storing the record here is what lets getRecord later create a record of the same class.
		// It also guarantees that this.record, once non-null, is always a WBIStructuredRecord.
		this.record = (WBIStructuredRecord)aRecord;
		((WBIStructuredRecord)this.record).initializeOutput(factory, this);
		((WBIStructuredRecord)this.record).getNext(true);
	    } catch (DESPIException e) {
		// A DESPIException from initializeOutput or getNext reaches the caller as a
		// DataBindingException wrapping it. This.record has already been assigned by then.
		DataBindingException exn = new DataBindingException(e);
		throw exn;
	    }
	}
    }
    public Record getRecord() throws DataBindingException {
	// This.record is non-null only after setRecord has received a WBIStructuredRecord on this
	// instance.
	if (this.record != null) {
	    try {
		// The new record is created reflectively from record's runtime class, so that class needs
		// an accessible no-argument constructor. Failures are wrapped as DataBindingException
		// below. Each call replaces rtnRecord with a new object.
		this.rtnRecord = (Record)record.getClass().newInstance();
		// The factory is bound back to this bean so that initializeInput reads the field values
		// from it. The cast on the next line holds because rtnRecord has the same class as record,
		// which was stored as a WBIStructuredRecord.
		factory.setBoundObject(this);
		((WBIStructuredRecord)this.rtnRecord).initializeInput(factory, this);
		
	    } catch (IllegalAccessException e) {
		DataBindingException ie = new DataBindingException(e);
		throw ie;
	    } catch (InstantiationException e) {
		DataBindingException ie = new DataBindingException(e);
		throw ie;
	    } catch (DESPIException e) {
		DataBindingException exn = new DataBindingException(e);
		throw exn;
	    }
	    // The caller receives a separate record, not the one passed to setRecord.
	    return this.rtnRecord;
	} else
	    // Record will do
	    return this;
    }

    /**
     * Simple accessors with no checks: a null name is stored as given, and getRecordName returns
     * null until it is set.
     */
    public void setRecordName(String cciRecordName) { this.cciRecordName = cciRecordName; }
    public String getRecordName() { return this.cciRecordName; }
    public void setRecordShortDescription(String recordShortDescription) { this.recordShortDescription = recordShortDescription; }
    public String getRecordShortDescription() { return this.recordShortDescription; }
}

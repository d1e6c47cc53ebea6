/*
 * Holds the configured description of one exception type. It keeps the class name, a severity and
 * message for each channel (log, event or alarm, e-mail, database), and the handlers that pull an
 * error code or a chained cause out of the exception. Every member is a plain getter or setter
 * with no checks, so any field may be null until it is set, and printParameters starts as false.
 * hmTratamiento lets a description carry further descriptions keyed by string, forming a tree of
 * this same type.
 */
package com.prinevio.frwk.errores.impl;

import com.prinevio.frwk.errores.ChainedExceptionHandler;
import com.prinevio.frwk.errores.ExceptionHandler;

import java.util.HashMap;

/**
 * Descripcion de una excepcion.
 * 
 */
public class DescripcionExcepcion {

  private String claseExcepcion;
  /**
   * Severities are kept as free strings, one per channel (log, event, database), and are not
   * checked against the W, F and E codes.
   */
  private String severidadLog;
  private String severidadEvento;
  private String helpId;
  private String mensLog;
  private String mensEventoAlarma;
  private String email;
  private String mensEmail;
  private String contenedora;
  /**
   * Handler asked for the error code of a matching exception. Handlers such as
   * CommExceptionHandler or SQLExceptionHandler return "0" instead of throwing when they are given
   * a throwable of an unexpected type.
   */
  private ExceptionHandler claseTratamiento;
  /**
   * Handler that returns the cause nested inside a container exception. For example,
   * JmsExceptionHandler returns the linked exception, and it returns null for a throwable of any
   * other type.
   */
  private ChainedExceptionHandler claseTratamientoContenedora;
  /**
   * Nested descriptions keyed by string. The map is stored by reference, so changes the caller
   * makes after setHmTratamiento, or makes through the getter, are seen here.
   */
  private HashMap<String, DescripcionExcepcion> hmTratamiento;
  private String alias;
  private String rango;
  private String severidadDb;
  private boolean printParameters;
  
  public boolean isPrintParameters() {
	return printParameters;
  }

  public void setPrintParameters(boolean printParameters) {
	this.printParameters = printParameters;
  }

public String getSeveridadDb() {
	return severidadDb;
  }

  public void setSeveridadDb(String severidadDb) {
	this.severidadDb = severidadDb;
  }

public String getClaseExcepcion() {
    return claseExcepcion;
  }

  public ExceptionHandler getClaseTratamiento() {
    return claseTratamiento;
  }

  public String getMensEventoAlarma() {
    return mensEventoAlarma;
  }

  public String getMensLog() {
    return mensLog;
  }

  public String getSeveridadEvento() {
    return severidadEvento;
  }

  public String getSeveridadLog() {
    return severidadLog;
  }

  
  public void setClaseExcepcion(String valor) {
    this.claseExcepcion = valor;
  }

  public void setClaseTratamiento(ExceptionHandler handler) {
    this.claseTratamiento = handler;
  }

  public void setMensEventoAlarma(String valor) {
    this.mensEventoAlarma = valor;
  }

  public void setMensLog(String valor) {
    this.mensLog = valor;
  }

  public void setSeveridadEvento(String valor) {
    this.severidadEvento = valor;
  }

  public void setSeveridadLog(String valor) {
    this.severidadLog = valor;
  }

  /**
   * @return mapa de tratamiento.
   */
  public HashMap<String, DescripcionExcepcion> getHmTratamiento() {
    return this.hmTratamiento;
  }

  /**
   * @param clTratamiento el mapa de tratamiento a establecer.
   */
  public void setHmTratamiento(HashMap<String, DescripcionExcepcion> clTratamiento) {
    this.hmTratamiento = clTratamiento;
  }

  /**
   * @return the alias.
   */
  public String getAlias() {
    return this.alias;
  }

  /**
   * @param valor de un item hash
   */
  public void setAlias(String valor) {
    this.alias = valor;
  }

  /**
   * @return the rango.
   */
  public String getRango() {
    return this.rango;
  }

  /**
   * @param valor de un item hash
   */
  public void setRango(String valor) {
    this.rango = valor;
  }

  /**
   * @return tipo error.
   */
  public String getHelpId() {
    return this.helpId;
  }

  /**
   * @param valor it hash.
   */
  public void setHelpId(String valor) {
    this.helpId = valor;
  }

  /**
   * @return contenedora.
   */
  public String getContenedora() {
    return this.contenedora;
  }

  /**
   * @param valor contenerdora.
   */
  public void setContenedora(String valor) {
    this.contenedora = valor;
  }

  /**
   * @return manejador contenerdora.
   */
  public ChainedExceptionHandler getClaseTratamientoContenedora() {
    return this.claseTratamientoContenedora;
  }

  /**
   * @param handler el manejador contenedor
   */
  public void setClaseTratamientoContenedora(ChainedExceptionHandler handler) {
    this.claseTratamientoContenedora = handler;
  }

  /**
   * @param valor the email.
   */
  public void setEmail(String valor) {
     this.email = valor;
  }

  /**
   * @return the email.
   */
  public String getEmail() {
    return this.email;
  }

  /**
   * @return the mensEmail.
   */
  public String getMensEmail() {
    return this.mensEmail;
  }

  /**
   * @param mensaje para poner en la cabecera del mail
   */
  public void setMensEmail(String mensaje) {
    this.mensEmail = mensaje;
  }



  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Joins every field into one string, with helpId printed under the label "tipoError". The
    // handlers print through their own toString. The map prints each nested description through
    // this same method, so the output grows with the depth of the tree.
    return "claseExcepcion="+claseExcepcion +
        " severidadLog="+severidadLog+
        " severidadEvento="+ severidadEvento +
        " tipoError="+ helpId+
        " mensLog="+ mensLog +
        " mensEventoAlarma="+mensEventoAlarma+
        " email=" + email+
        " mensEmail=" + mensEmail+
        " contenedora=" + contenedora+
        " claseTratamiento=" + claseTratamiento+
        " claseTratamientoContenedora=" + claseTratamientoContenedora+
        " hmTratamiento=" + hmTratamiento+
        " alias=" + alias+
        " rango=" + rango+
        " severidadDb=" + severidadDb+
        " printParameters=" + printParameters;
  }

}

/*
 * Carries one error occurrence to be persisted: who raised it and when, the throwable, thread,
 * request id and operation, plus codes, messages, severities and mail fields. EscritorBD reads it
 * to fill one frwk_log row. The fields it maps to columns, and above all the throwable, must be
 * set before that write.
 */
package com.prinevio.frwk.errores.impl;

import com.prinevio.frwk.dispatcher.DatosLlamadaVO;

import java.util.List;

/**
 * Clase de uso interno para encapsular un mensaje de error para ser persistido.
 * 
 *  
 */
public class MensajeError {

		private String usuario;

		/**
		 * Milliseconds since the epoch. EscritorBD turns it into the TSTAM column with new
		 * Timestamp(timestamp); it stays 0 if never set.
		 */
		private long timestamp;

		/**
		 * Must be non-null before EscritorBD writes the row. Its stack trace fills STACKTRACE, cut
		 * to 27999 chars, and its class name fills CLASE.
		 */
		private Throwable throwable;

		private String threadName;

		private String idPeticion;

		private String operacion;

		/**
		 * Parametros del log
		 */
		private List<DatosLlamadaVO> parametros;

		private String helpId;

		private String codError;

		private String mensEvento;

		private String severidadEvento;

		private String mail;

		private String mensMail;
		
		/**
		 * Written to the NIVEL column.
		 */
		private String severidadDb;
		
		/**
		 * EscritorBD formats parametros into MENSAJE, cut to 4999 chars, only when this is true;
		 * otherwise MENSAJE is an empty string.
		 */
		private boolean imprimirParametros;

		
		
		public boolean isImprimirParametros() {
			return imprimirParametros;
		}

		public void setImprimirParametros(boolean imprimirParametros) {
			this.imprimirParametros = imprimirParametros;
		}

		public String getUsuario() {
			return usuario;
		}

		public void setUsuario(String usuario) {
			this.usuario = usuario;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public Throwable getThrowable() {
			return throwable;
		}

		public void setThrowable(Throwable throwable) {
			this.throwable = throwable;
		}

		public String getThreadName() {
			return threadName;
		}

		public void setThreadName(String threadName) {
			this.threadName = threadName;
		}

		public String getIdPeticion() {
			return idPeticion;
		}

		public void setIdPeticion(String idPeticion) {
			this.idPeticion = idPeticion;
		}

		public String getOperacion() {
			return operacion;
		}

		public void setOperacion(String operacion) {
			this.operacion = operacion;
		}

		public List<DatosLlamadaVO> getParametros() {
			return parametros;
		}

		public void setParametros(List<DatosLlamadaVO> parametros) {
			this.parametros = parametros;
		}

		public String getHelpId() {
			return helpId;
		}

		public void setHelpId(String helpId) {
			this.helpId = helpId;
		}

		public String getCodError() {
			return codError;
		}

		public void setCodError(String codError) {
			this.codError = codError;
		}

		public String getMensEvento() {
			return mensEvento;
		}

		public void setMensEvento(String mensEvento) {
			this.mensEvento = mensEvento;
		}

		public String getSeveridadEvento() {
			return severidadEvento;
		}

		public void setSeveridadEvento(String severidadEvento) {
			this.severidadEvento = severidadEvento;
		}

		public String getMail() {
			return mail;
		}

		public void setMail(String mail) {
			this.mail = mail;
		}

		public String getMensMail() {
			return mensMail;
		}

		public void setMensMail(String mensMail) {
			this.mensMail = mensMail;
		}

		public String getSeveridadDb() {
			return severidadDb;
		}

		public void setSeveridadDb(String severidadDb) {
			this.severidadDb = severidadDb;
		}

		/**
		 * Prints only the first six fields and ends with "...", so codes, messages, severities and
		 * parameters never appear in log lines built from it.
		 */
		public String toString(){
			return "usuario="+usuario+", "+
				"timestamp="+timestamp+", "+
				"throwable="+throwable+", "+
				"threadName="+threadName+", "+
				"idPeticion="+idPeticion+", "+
				"operacion="+operacion+" ...";
		}
}

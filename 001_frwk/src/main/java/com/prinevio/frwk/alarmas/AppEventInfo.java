/*
 * Gathers the data of one application event for the operation consoles. Callers fill it only
 * through setters, and there are no getters, so the values leave only through field serialization,
 * where each field name becomes part of the message. Renaming or removing a field changes what the
 * consoles receive.
 */
package com.prinevio.frwk.alarmas;

import com.prinevio.frwk.entorno.Entorno;

import java.util.Date;

/**
 * Información de un evento de la aplicación que se envía a las consolas de operación.
 * Se serializa con XStream, por lo que los nombres de los campos son los del XML enviado
 */
public class AppEventInfo {

	/**
	 * No setter checks or converts its input, so any field that is never set stays null.
	 */
	private String evento;
	private Date fecha;
	private String helpId;
	private String codError;
	private String idPeticion;
	private String excepcion;
	private String modulo;
	private String mensaje;
	/**
	 * Both ports are kept as text, so nothing here checks that they are numeric or in range.
	 */
	private String httpPort;
	private String httpsPort;
	private String ip;
	private String uri;
	private String nombreEntorno;
	private String nombreServidor;
	/**
	 * Typed with the enum nested in Entorno, so only that enum's constants or null can be stored.
	 */
	private Entorno.TipoServidor tipoServidor;
	private String version;
	private String nombreAplicacion;

	public void setEvento(String evento) {
		this.evento = evento;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}
	public void setCodError(String codError) {
		this.codError = codError;
	}
	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}
	public void setExcepcion(String excepcion) {
		this.excepcion = excepcion;
	}
	public void setModulo(String modulo) {
		this.modulo = modulo;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}
	public void setHttpsPort(String httpsPort) {
		this.httpsPort = httpsPort;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public void setNombreEntorno(String nombreEntorno) {
		this.nombreEntorno = nombreEntorno;
	}
	public void setNombreServidor(String nombreServidor) {
		this.nombreServidor = nombreServidor;
	}
	public void setTipoServidor(Entorno.TipoServidor tipoServidor) {
		this.tipoServidor = tipoServidor;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setNombreAplicacion(String nombreAplicacion) {
		this.nombreAplicacion = nombreAplicacion;
	}
}

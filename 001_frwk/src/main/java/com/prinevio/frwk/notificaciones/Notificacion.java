package com.prinevio.frwk.notificaciones;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean con los datos de una notificacion del sistema
 *
 */
public class Notificacion implements Serializable{

	private static final long serialVersionUID = 589296150399675774L;

	private static Log log = LogFactory.getLog(Notificacion.class);

	private String id;

	private Date fechaHora;

	/**
	 * El mensaje de la notificacion
	 */
	private String contenido;

	public Notificacion() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Date fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	/**
	 * Método para rescatar las propiedades como un hashmap
	 */
	public HashMap<String, String> toHashmap() {
		HashMap<String, String> hash = new HashMap<String, String>();

		hash.put("id", getId());
		// This pattern must match the one in hashmapToNotif so that a map produced here can be
		// read back; "z" writes a time zone name, which parse expects too.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
		hash.put("fechaHora", df.format(getFechaHora()));
		hash.put("contenido", getContenido());

		return hash;
	}

	/**
	 * Rescata la notificación como un HashMap y la pasa a una notificación.
	 *
	 * Debe tener los campos: "id", "fechaHora", "contenido"
	 *
	 * @param notifHash
	 * @return la notificacion
	 */
	public static Notificacion hashmapToNotif(HashMap<String, String> notifHash) {
		Notificacion notif = new Notificacion();
		try {
			// A key missing from the map leaves that field null.
			notif.setId(notifHash.get("id"));
			notif.setContenido(notifHash.get("contenido"));

			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
			// Only ParseException is caught. On a bad date the id and contenido set above are kept
			// and fechaHora stays null.
			notif.setFechaHora(df.parse(notifHash.get("fechaHora")));
		} catch (ParseException ex) {
			log.error(Notificacion.class, ex);
		}

		return notif;
	}


}

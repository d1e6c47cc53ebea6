package com.prinevio.frwk.notificaciones.impl;

import com.prinevio.frwk.notificaciones.Notificacion;
import com.prinevio.frwk.notificaciones.Notificaciones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementacion de las notificaciones
 *
 */
public class NotificacionesImpl implements Notificaciones {

	/**
	 * Notificaciones por usuario
	 */
	private HashMap<String, HashMap<String, Notificacion>> usuarios;

	/**
	 * Notificaciones por idFisico
	 */
	private HashMap<String, HashMap<String, Notificacion>> idFisicos;

	public NotificacionesImpl() {
		usuarios = new HashMap<String, HashMap<String, Notificacion>>();
		idFisicos = new HashMap<String, HashMap<String, Notificacion>>();
	}

	public HashMap<String, Notificacion> getNotificaciones(String usuario, String idFisico) {

		// putAll copies entries into this new map, so adding or removing keys in the result leaves
		// the stored maps unchanged, though the Notificacion objects themselves are shared.
		HashMap<String, Notificacion> notificaciones = new HashMap<String, Notificacion>();

		// Notificaciones por usuario
		if (usuarios.containsKey(usuario)) {
			notificaciones.putAll(usuarios.get(usuario));
		}

		// Notificaciones por id fisico
		if (idFisicos.containsKey(idFisico)) {
			notificaciones.putAll(idFisicos.get(idFisico));
		}

		// Notificaciones por todos los usuarios
		if (usuarios.containsKey(Notificaciones.TODOS)) {
			notificaciones.putAll(usuarios.get(Notificaciones.TODOS));
		}

		// Notificaciones por todos los id fisicos
		if (idFisicos.containsKey(Notificaciones.TODOS)) {
			notificaciones.putAll(idFisicos.get(Notificaciones.TODOS));
		}

		return notificaciones;
	}

	public void addNotificacionUsuario(String usuario, Notificacion notif) {
		// buscar si ya hay notificaciones para el usuario
		HashMap<String, Notificacion> notifUsu = usuarios.get(usuario);
		// si no hay para este usuario, añadirlo
		if (notifUsu == null) {
			// The inner map is registered before the put, so later calls for the same user reuse
			// it; a notification whose id already exists replaces the earlier one.
			notifUsu = new HashMap<String, Notificacion>();
			usuarios.put(usuario, notifUsu);
		}
		// añadir la notificacion para este usuario
		notifUsu.put(notif.getId(), notif);
	}

	public void addNotificacionIdFisico(String idFisico, Notificacion notif) {
		// buscar si ya hay notificaciones para el id fisico
		HashMap<String, Notificacion> notifFis = idFisicos.get(idFisico);
		// si no hay para este id fisico, añadirlo
		if (notifFis == null) {
			// Same lazy creation as for users: a notification with an existing id replaces the
			// previous one for this physical id.
			notifFis = new HashMap<String, Notificacion>();
			idFisicos.put(idFisico, notifFis);
		}
		// añadir la notificacion para este id fisico
		notifFis.put(notif.getId(), notif);
	}

	public void deleteIdFisico(String idFisico) {
		// Drops every notification of this physical id at once; an unknown id does nothing.
		idFisicos.remove(idFisico);
	}

	public void deleteUsuario(String usuario) {
		usuarios.remove(usuario);
	}

	public HashMap<String, HashMap<String, Notificacion>> getIdFisicos() {
		// Returns the live map, so changes made through it are seen by getNotificaciones.
		return idFisicos;
	}

	public HashMap<String, HashMap<String, Notificacion>> getUsuarios() {
		return usuarios;
	}

	public HashMap<String, Notificacion> getIdFisico(String idFisico) {
		return idFisicos.get(idFisico);
	}

	public HashMap<String, Notificacion> getUsuario(String usuario) {
		return usuarios.get(usuario);
	}

	public void setIdFisicos(HashMap<String, HashMap<String, Notificacion>> idFisicos) {
		// Replaces the whole store for physical ids; later adds and reads use the new map.
		this.idFisicos = idFisicos;
	}

	public void setUsuarios(HashMap<String, HashMap<String, Notificacion>> usu) {
		this.usuarios = usu;
	}

	/*****************************************************************
	 * Metodos para exponerlo en la consola y que solo muestre el contenido como string
	 */
	public HashMap<String, HashMap<String, String>> getIdFisicoJMX(String idFisico) {
		HashMap<String, Notificacion> notifs = idFisicos.get(idFisico);
		HashMap<String, HashMap<String, String>> notifsJMX = new HashMap<String, HashMap<String, String>>();
		// An unknown id gives an empty map here, whereas getIdFisico returns null.
		if (notifs == null) {
			return notifsJMX;
		}
		for (Notificacion notif : notifs.values()) {
			notifsJMX.put(notif.getId(), notif.toHashmap());
		}
		return notifsJMX;
	}

	public HashMap<String, HashMap<String, String>> getUsuarioJMX(String usuario) {
		HashMap<String, Notificacion> notifs = usuarios.get(usuario);
		HashMap<String, HashMap<String, String>> notifsJMX = new HashMap<String, HashMap<String, String>>();
		if (notifs == null) {
			return notifsJMX;
		}
		for (Notificacion notif : notifs.values()) {
			notifsJMX.put(notif.getId(), notif.toHashmap());
		}
		return notifsJMX;
	}

	public List<String> getIdFisicosJMX() {
		// Copies the keys into a new list, so later adds or deletes don't change what the caller
		// holds.
		ArrayList<String> ids = new ArrayList<String>();
		for (String idFisico : idFisicos.keySet()) {
			ids.add(idFisico);
		}
		return ids;
	}

	public List<String> getUsuariosJMX() {
		ArrayList<String> ids = new ArrayList<String>();
		for (String usuario : usuarios.keySet()) {
			ids.add(usuario);
		}
		return ids;
	}

	public void addNotificacionUsuarioJMX(String usuario, HashMap<String, String> notif) {
		// The string map is turned into a Notificacion first, then filed by the same path as
		// addNotificacionUsuario.
		addNotificacionUsuario(usuario, Notificacion.hashmapToNotif(notif));
	}

	public void addNotificacionIdfisicoJMX(String idFisico, HashMap<String, String> notif) {
		addNotificacionIdFisico(idFisico, Notificacion.hashmapToNotif(notif));
	}
}

/*
 * Checks that NotificacionesImpl merges the notifications of one user and one physical id with
 * those addressed to everyone, keyed by notification id.
 */
package com.prinevio.frwk.notificaciones.impl;

import static org.junit.Assert.assertEquals;

import com.prinevio.frwk.notificaciones.Notificacion;
import com.prinevio.frwk.notificaciones.Notificaciones;

import java.util.HashMap;

import org.junit.Test;

public class NotificacionesImplTest {

	private static Notificacion notif(String id, String contenido) {
		Notificacion n = new Notificacion();
		n.setId(id);
		n.setContenido(contenido);
		return n;
	}

	@Test
	public void lasNotificacionesDeUsuarioIdFisicoYTodosSeUnenPorId() {
		NotificacionesImpl notificaciones = new NotificacionesImpl();
		notificaciones.addNotificacionUsuario("U1", notif("a", "usuario"));
		notificaciones.addNotificacionIdFisico("PC1", notif("b", "fisico"));
		notificaciones.addNotificacionUsuario(Notificaciones.TODOS, notif("c", "todos"));
		// Same id as U1's "a", and the test expects this one to be the one kept.
		notificaciones.addNotificacionIdFisico(Notificaciones.TODOS, notif("a", "todos los fisicos"));
		notificaciones.addNotificacionUsuario("U2", notif("d", "otro"));

		HashMap<String, Notificacion> n = notificaciones.getNotificaciones("U1", "PC1");
		// Ids a, b and c remain, so 3; U2's "d" is left out.
		assertEquals(3, n.size());
		assertEquals("fisico", n.get("b").getContenido());
		assertEquals("todos", n.get("c").getContenido());
		assertEquals("todos los fisicos", n.get("a").getContenido());
		assertEquals(2, notificaciones.getNotificaciones("U3", "PC9").size());
	}
}

/*
 * Exercises the audit of dispatcher calls. A ServicioPrueba wrapped by FrwkProxy is called so that
 * each audit type writes its fields to FRWK_AUDIT_REG and FRWK_AUDIT_CAMPO or posts them to the
 * console. The tests also check that a failed field write leaves no register, how wildcard
 * patterns anchor, and that audited users can be added, removed and reset through the Gestionable
 * configuration. Audits written on another thread are read with Contexto.contar, which polls until
 * a count is positive.
 */
package com.prinevio.frwk.auditoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Consola;
import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.auditoria.impl.AuditoriaImpl;
import com.prinevio.frwk.cics.LanzadorCics;
import com.prinevio.frwk.cics.ParametrosArq;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.proxy.FrwkProxy;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.sql.SQLException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Auditoría de las llamadas del dispatcher según FRWK_AUDIT_USU y FRWK_AUDIT_SRV
 */
public class AuditoriaTest {

	private ServicioPrueba servicio;

	@Before
	public void servicio() {
		// Starts the shared context first, so the platform, JNDI and database are up before the
		// proxy is built.
		Contexto.get();
		ServicioPruebaImpl impl = new ServicioPruebaImpl();
		impl.setInterno(new ServicioPruebaImpl());
		// Each test gets a fresh proxy over an implementation that has its own inner
		// implementation; PROXY is the same layer name that llamarComo passes to the dispatcher.
		servicio = ServiceFactory.getServicio(FrwkProxy.class).wrapService(ServicioPrueba.class, impl, "PROXY");
	}

	/**
	 * Returns the audited name=value pairs for one service code, sorted by field name, by joining
	 * each register row to its field rows.
	 */
	private static List<String> campos(String servicio) {
		return Contexto.bd().queryForList("SELECT C.NOM_CAMPO || '=' || C.VAL_CAMPO FROM FRWK_AUDIT_REG R, FRWK_AUDIT_CAMPO C"
				+ " WHERE R.COD_REGISTRO = C.COD_REGISTRO AND R.COD_SERVICIO = '" + servicio + "' ORDER BY C.NOM_CAMPO", String.class);
	}

	@Test
	public void cadaTipoDeServicioAuditaSusCampos() throws Exception {
		// S: EL sobre parámetros y resultado, obligatorio (síncrono)
		servicio.eco("hola");
		// This audit is written before eco returns, so no polling is needed.
		assertTrue(campos("eco").toString(), campos("eco").containsAll(List.of("entrada=hola", "salida=HOLA")));
		// J: XPath sobre los parámetros, no obligatorio (por el hilo de auditoría)
		try {
			servicio.fallarSql("auditada", 17);
		} catch (SQLException esperada) {
		}
		// This audit is written on another thread, so its row is waited for; the stored exception
		// text includes the message passed in.
		assertTrue(Contexto.contar("SELECT COUNT(*) FROM FRWK_AUDIT_REG WHERE COD_SERVICIO='sql' AND VAL_EXCEPCION LIKE '%auditada%'") > 0);
		assertTrue(campos("sql").contains("codigo=17"));
		// Un parámetro nulo es un elemento sin hijos: se audita vacío
		try {
			servicio.fallarSql(null, 18);
		} catch (SQLException esperada) {
		}
		// A null motivo still gives a motivo field row in the same register as codigo=18; only its
		// presence is checked.
		assertTrue(Contexto.contar("SELECT COUNT(*) FROM FRWK_AUDIT_CAMPO C, FRWK_AUDIT_CAMPO M WHERE C.COD_REGISTRO = M.COD_REGISTRO"
				+ " AND C.NOM_CAMPO = 'codigo' AND C.VAL_CAMPO = '18' AND M.NOM_CAMPO = 'motivo'") > 0);
		// T: campos COBOL de la COMMAREA de una transacción CICS
		ServiceFactory.getServicio(LanzadorCics.class).ejecutarTransaccion("TR01", new ParametrosArq(), null, "CLI00112345".getBytes("Cp1145"));
		// The COMMAREA is encoded in Cp1145, and the audit splits it into cliente and importe, the
		// latter with two decimals: 12345 becomes 123.45.
		assertTrue(campos("tr01").toString(), campos("tr01").containsAll(List.of("cliente=CLI001", "importe=123.45")));
		// C: envío remoto en JSON con las credenciales de la plataforma
		servicio.anidado();
		// The remote audit posts JSON to /auditoria with the credentials auditor:secreto, which
		// come from fwkAuditJ2C in the test JNDI.
		String remoto = Consola.esperar("/auditoria", "\"codServicio\":\"remoto\"", 10000);
		assertTrue(remoto, remoto.startsWith("/auditoria|auditor:secreto|{") && remoto.contains("\"nomAplicacion\":\"frwkTest\""));
	}

	@Test
	public void siFallaLaEscrituraDeUnCampoNoQuedaElRegistro() throws Exception {
		String ecos = "SELECT COUNT(*) FROM FRWK_AUDIT_REG WHERE COD_SERVICIO='eco'";
		int antes = Contexto.bd().queryForObject(ecos, Integer.class);
		// En su propio hilo: la auditoría obligatoria que falla deja a medias el contexto del dispatcher del hilo
		Thread llamada = new Thread(() -> servicio.eco("x".repeat(4001)));
		llamada.start();
		llamada.join();
		// Equal counts before and after show that no eco register was kept when its 4001-character
		// field failed.
		assertEquals(antes, Contexto.bd().queryForObject(ecos, Integer.class).intValue());
	}

	@Test
	public void losPatronesSinAsteriscoSeAnclanAlPrincipioYAlFinal() {
		// Without a leading asterisk the pattern must match the whole name, so a bare class:method
		// suffix fails; without a trailing one, extra characters after eco fail too.
		assertFalse(AuditoriaImpl.wildCardMatch("com.prinevio.frwk.proxy.ServicioPrueba:eco", "ServicioPrueba:eco"));
		assertFalse(AuditoriaImpl.wildCardMatch("com.prinevio.frwk.proxy.ServicioPrueba:ecoDoble", "*ServicioPrueba:eco"));
	}

	@Test
	public void losUsuariosAuditadosSeGestionan() throws Exception {
		AuditoriaImpl auditoria = (AuditoriaImpl) ServiceFactory.getServicio(Auditoria.class);
		// The configuration is an XML text that lists user ana and the pattern
		// *ServicioPrueba:eco; it is kept to compare with after the refresh.
		String inicial = ((Gestionable) auditoria).getConfiguracionTemporal();
		assertTrue(inicial.contains("<string>ana</string>") && inicial.contains("<string>*ServicioPrueba:eco</string>"));
		llamarComo("ana", "operacionDeAna");
		// llamarComo drives the dispatcher directly, so only the user list decides whether a call
		// is audited; ana is listed, so exactly one row appears.
		assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_AUDIT_REG WHERE COD_USUARIO='ana' AND COD_SERVICIO='operacionDeAna'"));

		auditoria.eliminarUsuario("ana");
		auditoria.anyadirUsuario("luis", true, true);
		llamarComo("ana", "operacionSinAuditar");
		llamarComo("luis", "operacionDeLuis");
		assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_AUDIT_REG WHERE COD_USUARIO='luis'"));
		// A plain query is used here because contar would wait the full 10 s on a count that must
		// stay at zero.
		assertEquals(0, Contexto.bd().queryForObject("SELECT COUNT(*) FROM FRWK_AUDIT_REG WHERE COD_SERVICIO='operacionSinAuditar'", Integer.class).intValue());

		// After the refresh the temporary configuration equals the initial snapshot again, and
		// setting that text back must give the same text.
		auditoria.refrescarConfiguracion();
		assertEquals(inicial, ((Gestionable) auditoria).getConfiguracionTemporal());
		((Gestionable) auditoria).setConfiguracionTemporal(inicial);
		assertEquals(inicial, ((Gestionable) auditoria).getConfiguracionTemporal());
	}

	/**
	 * Calls the layer dispatcher's preProcess, postProcess and fin in that order, with layer
	 * PROXY, null parameters and result, and 0.
	 */
	private static void llamarComo(String usuario, String operacion) {
		DispatcherCapa d = ServiceFactory.getServicio(FrwkDispatcher.class).getDispatcherCapa();
		d.preProcess(usuario, operacion, null, "PROXY", null);
		d.postProcess(null, null, 0);
		d.fin();
	}
}

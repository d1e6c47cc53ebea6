/*
 * Checks platform detection driven by environment variables that the surefire execution sets: with
 * an empty naming context ServerResourceFactoryImpl must choose CloudFoundry, and
 * LibertyServerResourceFactory takes environment name and URLs from its JNDI context. The expected
 * address, environment and service credentials come from those variables, so the tests hold only
 * in that execution.
 */
package com.prinevio.frwk.plataforma;

import static org.junit.Assert.assertEquals;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.plataforma.impl.LibertyServerResourceFactory;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;

import java.net.InetAddress;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContext;

/**
 * Plataformas que se reconocen por variables de entorno (las da la ejecución plataformas-cloud de surefire):
 * Liberty (WLP_USER_DIR) y CloudFoundry (CF_INSTANCE_IP y VCAP_*), que prevalece
 */
public class PlataformaCloudTest {

	@Test
	public void cloudFoundryPrevaleceYDaSusServiciosPorAlias() throws Exception {
		ServerResourceFactoryImpl plataforma = new ServerResourceFactoryImpl();
		// An empty JNDI context, so every value checked below has to come from the environment
		// variables.
		plataforma.setContext(new SimpleNamingContext());
		plataforma.afterPropertiesSet();
		assertEquals(Entorno.TipoServidor.TIPO_CLOUD, plataforma.getTipoServidor());
		assertEquals("127.0.0.1/61001", plataforma.getNombreServidor());
		assertEquals("PRE", plataforma.getNombreEntorno());
		assertEquals("ejemplo.apps.local", plataforma.getUri());
		assertEquals("http://localhost:9999/bmc", plataforma.getUriServiceUrl("fwkBmc"));
		DatosAutenticacionBasica datos = plataforma.getDatosAutenticacionBasica("fwkBmc");
		assertEquals("bmc/clave", datos.getUsuario() + "/" + datos.getPasswd());
	}

	@Test
	public void libertyDaSuServidorYSusUrls() throws Exception {
		Hashtable<String, Object> nombres = new Hashtable<String, Object>();
		nombres.put("entorno", "PRO");
		nombres.put("url/fwkServicio", new URL("http://localhost/servicio"));
		// The second argument is the JNDI name holding the environment name, here "entorno", which
		// gives "PRO".
		LibertyServerResourceFactory liberty = new LibertyServerResourceFactory(new SimpleNamingContext("", nombres, null), "entorno");
		assertEquals(Entorno.TipoServidor.TIPO_LIBERTY, liberty.getTipoServidor());
		// The expected name is the local host name followed by "/servidorLiberty".
		assertEquals(InetAddress.getLocalHost().getHostName() + "/servidorLiberty", liberty.getNombreServidor());
		assertEquals("PRO", liberty.getNombreEntorno());
		assertEquals("http://localhost/servicio", liberty.getUriServiceUrl("fwkServicio"));
	}
}

/*
 * Checks that application lifecycle events and explicit alarms reach the /bmc path of the test
 * console as XML, sent with the platform credentials, and that a dummy platform sends nothing.
 * Each check takes the matching POST out of Consola with a timeout, so a matched message is
 * consumed and cannot satisfy a later wait.
 */
package com.prinevio.frwk.alarmas;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Consola;
import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.alarmas.impl.AlarmasImpl;
import com.prinevio.frwk.entorno.impl.EntornoImpl;
import com.prinevio.frwk.plataforma.impl.DummyServerResourceFactory;
import com.prinevio.frwk.recarga.impl.RecargaConfiguracionEvent;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.ContextStartedEvent;
import org.springframework.context.event.ContextStoppedEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Eventos y alarmas enviados a la consola de operación que da la plataforma (url/fwkBmcURL, fwkBmcJ2C)
 */
public class AlarmasTest {

	@Test
	public void losEventosDeLaAplicacionLleganALaConsolaConCredenciales() throws Exception {
		ClassPathXmlApplicationContext ctx = Contexto.get();
		// Stop, start and configuration reload are published here, but the loop below looks for
		// each one by its evento tag, so the order in which they arrive does not matter.
		ctx.publishEvent(new ContextStoppedEvent(ctx));
		ctx.publishEvent(new ContextStartedEvent(ctx));
		ctx.publishEvent(new RecargaConfiguracionEvent(this));
		for (String evento : new String[] { "STOP", "START", "REFRESCO" }) {
			// Waits up to 10 s for each event; a null result means the POST never arrived.
			String recibido = Consola.esperar("/bmc", "<evento>" + evento + "</evento>", 10000);
			assertTrue(evento + ": " + recibido, recibido != null && recibido.startsWith("/bmc|consola:secreto|<com.prinevio.frwk.alarmas.AppEventInfo>")
					&& recibido.contains("<nombreAplicacion>frwkTest</nombreAplicacion>") && recibido.contains("<tipoServidor>TIPO_JBOSS</tipoServidor>"));
		}
		// Los demás eventos de la aplicación no se envían
		ctx.publishEvent(new ContextRefreshedEvent(ctx));
		// The search text is the opening of an AppEventInfo body followed by its fecha element, so
		// any event sent for the refresh would be caught in this one-second wait.
		assertNull(Consola.esperar("/bmc", "<com.prinevio.frwk.alarmas.AppEventInfo>\n  <fecha>", 1000));
		// The alarm goes through the factory's bean, and its exception is expected as its toString
		// text, java.lang.IllegalStateException: x.
		ServiceFactory.getServicio(Alarmas.class).enviaEvento("modulo", Alarmas.SEVERIDAD_ERROR, "mensaje de prueba", "AYUDA", "E01", "peticion1", new IllegalStateException("x"));
		String alarma = Consola.esperar("/bmc", "<evento>ALARM</evento>", 10000);
		assertTrue(alarma, alarma.contains("<mensaje>mensaje de prueba</mensaje>") && alarma.contains("<idPeticion>peticion1</idPeticion>")
				&& alarma.contains("<excepcion>java.lang.IllegalStateException: x</excepcion>"));
	}

	@Test
	public void conLaPlataformaDummyNoSeEnviaNada() throws Exception {
		// Builds the alarms service by hand, outside Spring, with the dummy resource factory;
		// afterPropertiesSet is called after setEntorno, as Spring would call it, so
		// initialisation sees the dummy platform.
		EntornoImpl entorno = new EntornoImpl();
		entorno.setResourceFactory(new DummyServerResourceFactory());
		AlarmasImpl alarmas = new AlarmasImpl();
		alarmas.setEntorno(entorno);
		alarmas.afterPropertiesSet();
		alarmas.enviaEvento("modulo", Alarmas.SEVERIDAD_ERROR, "sin consola", "AYUDA", "E01", "peticion2", null);
		// The message text is unique to this call, so only this alarm could match; null after 1 s
		// means nothing was posted.
		assertNull(Consola.esperar("/bmc", "sin consola", 1000));
	}
}

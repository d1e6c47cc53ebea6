/*
 * Example Saludo service whose asynchronous path queues a call back to its own saludar:
 * saludarMasTarde packs the name into a TrabajoRequest and submits it through beans from
 * ServiceFactory's Spring context.
 */
package com.prinevio.ejemplo;

import com.prinevio.frwk.asincrono.GestorTrabajosAsincronos;
import com.prinevio.frwk.asincrono.TrabajoRequest;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class SaludoImpl implements Saludo {

	public String saludar(String nombre) {
		return "Hola " + nombre;
	}

	public String fallar(String motivo) throws SaludoException {
		throw new SaludoException(motivo);
	}

	public String saludarMasTarde(String nombre) {
		TrabajoRequest trabajo = new TrabajoRequest();
		trabajo.setUsuario(nombre);
		trabajo.setClase(Saludo.class.getName());
		trabajo.setMetodo("saludar");
		trabajo.setParametros(new Object[] { nombre });
		trabajo.setTipoRespuesta("JMS");
		trabajo.setColaRespuesta("FWK.RESPUESTAS.QL");
		ApplicationContext ctx = ServiceFactory.getApplicationContext();
		// submit runs inside a TransactionTemplate, so its work commits when the callback returns
		// and rolls back if the callback throws. submit's String result is returned as is.
		return new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class))
				.execute(estado -> ctx.getBean(GestorTrabajosAsincronos.class).submit(trabajo));
	}
}

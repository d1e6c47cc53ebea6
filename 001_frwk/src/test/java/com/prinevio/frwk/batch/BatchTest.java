/*
 * Runs batch tasks by name through the Batch service and checks their results and the registers
 * they leave in FRWK_REG_BATCH. The query window starts one second before the first run and ends
 * one second after the last, and the test expects exactly the five runs made here.
 */
package com.prinevio.frwk.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Tareas batch por nombre: testeos previos, resultado y registro en FRWK_REG_BATCH
 */
public class BatchTest {

	@Test
	public void laTareaSeEjecutaTrasSusTesteosYQuedaRegistrada() throws Exception {
		Contexto.get();
		Batch batch = ServiceFactory.getServicio(Batch.class);
		Date desde = new Date(System.currentTimeMillis() - 1000);
		assertEquals("OK", batch.ejecutarBatchInfoError("prueba", "uno"));
		// ejecutarBatch reports a failing task as KO, while ejecutarBatchInfoError rethrows the
		// task's exception message as a RuntimeException.
		assertEquals("KO", batch.ejecutarBatch("prueba", "fallo"));
		try {
			batch.ejecutarBatchInfoError("prueba", "fallo");
			fail();
		} catch (RuntimeException e) {
			assertEquals("la tarea falla", e.getMessage());
		}
		// For sinRecursos the result is neither OK nor KO but a text that starts with 01 roto:.
		assertTrue(batch.ejecutarBatch("sinRecursos", "dos").startsWith("01 roto: "));
		assertEquals("KO", batch.ejecutarBatch("noExiste", null));

		List<RegistroBatchValor> registros = batch.getResultadoTareas(desde, new Date(System.currentTimeMillis() + 1000));
		assertEquals(5, registros.size());
		// Registers come newest first, so the last one is the first run, prueba with uno.
		RegistroBatchValor primero = registros.get(registros.size() - 1);
		assertEquals("prueba", primero.getNombreTarea());
		assertEquals("uno", primero.getParametros());
		assertEquals("OK", primero.getResultado());
		assertTrue(registros.stream().anyMatch(r -> "KO".equals(r.getResultado()) && "la tarea falla".equals(r.getInfoError())));
	}
}

/*
 * Times one operation and records it with EstadisticasImpl, tracking nesting through a path list
 * kept in the DispatcherCapa under ESTAD_JERARQUIA_OPE. inicioOperacion replaces that list with a
 * copy extended by "operacion.tipo". finOperacion records the elapsed time and puts the parent
 * list back, and fin closes an operation never ended explicitly. Each instance covers a single
 * start and end; registroTiempoOperacion instead records a time measured elsewhere without
 * changing the shared path.
 */
package com.prinevio.frwk.estadisticas.impl;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.estadisticas.Transaccion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementa el interfaz Transaccion
 */
public class TransaccionImpl implements Transaccion {
    public final static String ESTAD_JERARQUIA_OPE = "estadJerarquiaOpe";

    private static Log log = LogFactory.getLog(TransaccionImpl.class);
    // Calculo de la duracion total de la operacion
    private long tiempoInicio;
    /**
     * List the dispatcher held before this operation started; null at the top level, and restored
     * by finOperacion.
     */
    private List<String> jerarquiaOperacionAnterior;
    /**
     * This operation's own path; finOperacion compares the dispatcher's entry to it by reference.
     */
    private List<String> jerarquiaOperacion;
    private boolean iniciado;
    private boolean finalizado;
    private EstadisticasImpl estadisticas;
    private String tipoOpe;

    public TransaccionImpl(EstadisticasImpl e) {
	estadisticas = e;
    }

    @Override
    public void inicioOperacion(String operacion, String tipo) {
	// si no hay estadisticas no hacemos nada
	int nivelEstadisticas = estadisticas.getNivelEstadisticas();
	if (nivelEstadisticas > 0) {

	    DispatcherCapa dc = estadisticas.getDispatcher().getDispatcherCapa();

	    List<String> rutaPadre = (List<String>) dc.get(ESTAD_JERARQUIA_OPE);
	    tipoOpe = tipo;

	    // Tracked when no type filter exists, the type is listed, or the parent path equals an
	    // active route; e.g. with route ["pedido.ws"] active, every direct child of pedido.ws is
	    // tracked whatever its type.
	    if (estadisticas.getTiposEstadisticas() == null || estadisticas.getTiposEstadisticas().contains(tipo)
		    || (rutaPadre != null && estadisticas.getRutasActivas() != null && estadisticas.getRutasActivas().contains(rutaPadre))) {

		if (iniciado) {
		    log.warn("Error de desarrollo: Se esta invocando por segunda vez a un metodo de inicio de operacion");
		    return;
		}
		tiempoInicio = System.nanoTime();

		// guardamos la jerarquia anterior
		jerarquiaOperacionAnterior = rutaPadre;

		// colocamos en el stack de estadisticas la ruta correspondiente a esta operacion
		jerarquiaOperacion = new ArrayList<String>();
		if (jerarquiaOperacionAnterior != null) {
		    jerarquiaOperacion.addAll(jerarquiaOperacionAnterior);
		}
		// Parent ["pedido.ws"] with inicioOperacion("alta","bd") gives ["pedido.ws","alta.bd"];
		// the parent's list is copied, not modified, so it can be restored intact.
		jerarquiaOperacion.add(operacion + "." + tipo);
		dc.put(ESTAD_JERARQUIA_OPE, jerarquiaOperacion);
		iniciado = true;
	    }
	}
    }

    @Override
    public void finOperacion(boolean ok, long tamano) {
	// si no hay estadisticas no hacemos nada
	int nivelEstadisticas = estadisticas.getNivelEstadisticas();
	if (nivelEstadisticas > 0) {
	    if (finalizado) {
		log.warn("Error de desarrollo: Se este invocando por segunda vez a un metodo de fin de operacion");
		return;
	    }
	    if (iniciado) {

		ResultadoTransaccion result = new ResultadoTransaccion();

		result.setNombresTransaccion(jerarquiaOperacion);
		result.setCorrecto(ok);
		result.setTamano(tamano);

		// registramos el tiempo
		long respTimeNanos = System.nanoTime() - tiempoInicio;
		result.setTiempo(respTimeNanos);

		estadisticas.registrarTiempoOperacion(result);

		DispatcherCapa dc = estadisticas.getDispatcher().getDispatcherCapa();

		// comprobamos que no quedan llamadas sin cerrar
		if (dc.get(TransaccionImpl.ESTAD_JERARQUIA_OPE) != jerarquiaOperacion) {
		    log.warn("Error de desarrollo: Alguno de los metodos invocados por " + jerarquiaOperacion
			    + " no ha llamado a finOperacion o a fin de la clase TransaccionEstadisticas");
		    finalizado = true;
		    return;
		}

		// restauramos en el stack de estadisticas la ruta anterior
		dc.put(ESTAD_JERARQUIA_OPE, jerarquiaOperacionAnterior);

		finalizado = true;
	    }
	    // Runs even when the operation was filtered out or never started, with tipoOpe as
	    // inicioOperacion last set it, null if it never ran with statistics on.
	    estadisticas.controlTamanoMaximo(tipoOpe, tamano);
	}
    }

    @Override
    public void fin() {
	// Reports failure with size 0 when no finOperacion has completed; with statistics off
	// finalizado stays false, but finOperacion then does nothing.
	if (!finalizado) {
	    // avisamos de finalizacion sin informar del resultado
	    finOperacion(false, 0);
	}
    }

    @Override
    public void registroTiempoOperacion(String operacion, String tipo, long tiempo, boolean correcto, long tamano) {

	// si no hay estadisticas no hacemos nada
	int nivelEstadisticas = estadisticas.getNivelEstadisticas();
	// Only the type filter applies here; active routes are not consulted.
	if (nivelEstadisticas > 0 && (estadisticas.getTiposEstadisticas() == null || estadisticas.getTiposEstadisticas().contains(tipo))) {

	    DispatcherCapa dc = estadisticas.getDispatcher().getDispatcherCapa();

	    // construimos la ruta correspondiente a esta operacion
	    List<String> jerarquiaOperacionLocal = new ArrayList<String>();
	    // The parent path is read but the extended path is never stored back, so later operations
	    // do not see this one as their parent.
	    List<String> jerarquiaOperacionAnteriorLocal = (List<String>) dc.get(ESTAD_JERARQUIA_OPE);
	    if (jerarquiaOperacionAnteriorLocal != null) {
		jerarquiaOperacionLocal.addAll(jerarquiaOperacionAnteriorLocal);
	    }
	    jerarquiaOperacionLocal.add(operacion + "." + tipo);

	    ResultadoTransaccion result = new ResultadoTransaccion();

	    result.setNombresTransaccion(jerarquiaOperacionLocal);
	    result.setCorrecto(correcto);
	    result.setTiempo(tiempo);
	    result.setInstanteEjecucion(System.nanoTime());
	    result.setTamano(tamano);
	    estadisticas.registrarTiempoOperacion(result);
	}
    }
}

package com.prinevio.frwk.estadisticas.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuracion de las estadisticas
 */
public class Config {
    /**
     * Nombre de propiedad de configuracion del nivel de estadisticas
     */
    public static final String CONF_NIVEL = "nivelEstadisticas";

    /**
     * Nombre de propiedad de configuracion del período de envío de las métricas a las colas
     */
    public static final String CONF_PERIODO_ENVIO_MQ = "periodoEnvioMq";

    /**
     * Nombre de propiedad de configuracion del período de envío de las métricas a través de web service
     */
    public static final String CONF_PERIODO_ENVIO_WS = "periodoEnvioWs";
    
    /**
     * Nombre de propiedad de configuracion del período de obtención de métricas
     */
    public static final String CONF_PERIODO_TOMA_METRICAS = "periodoTomaMetricas";

    /**
     * Nombre de propiedad de configuración del tiempo a partir del cual, se considerará excesivo el tiempo de respuesta de una operación.
     */
    public static final String CONF_TIEMPO_EXCESIVO_OPERACION = "tiempoExcesivoOperacion";

    /**
     * Nombre de la lista de tipos de estadísticas
     */
    public static final String CONF_TIPOS_ESTADISTICAS = "tiposEstadisticas";
    
    /** Para transformar nanosegundos a segundos */
	public static final long NANOSEGUNDOS=1000000000;

    // Nivel de estadisticas
    // 0 - no generar estadisticas
    // 1 - solo transacciones tipo UDDI (por defecto)
    // 2 - + transacciones tipo RESOURCE
    // 3 - + transacciones tipo CALL
    private int nivelEstadisticas = 1;
	
	// Período en minutos de envío de estadísticas a las colas
    // Su valor no debe ser superior al periodo de la toma de métricas
    // El valor por defecto (0) indica que deja de transmitir las estadísticas
	private int periodoEnvioMq = 0;

	// Período en minutos de envío de las métricas a través de web service
    // Su valor no debe ser superior al periodo de la toma de métricas
    // El valor por defecto (0) indica que deja de transmitir las estadísticas
	private int periodoEnvioWs = 0;

    // Período de toma de métricas en minutos
    // (máximo 60, y debe ser múltiplo de 60)
	private int periodoTomaMetricas = 15;


    // Tiempo de ejecución de una operación en milisegundos a partir del cual se considerará EXCESIVO y generará un registro de advertencia
    private long tiempoExcesivoOperacion;
    
	/**
	 * These three stay null until their setters are called. The getters then return null, and
	 * toString prints "null".
	 */
	private Map<String,CondicionLog> condicionesLog = null;
	
	private Set<String> tiposEstadisticas = null;
	
	private Set<List<String>> rutasActivas = null;
	
	public void setTiposEstadisticas(Set<String> tiposEstadisticas) {
		this.tiposEstadisticas = tiposEstadisticas;
	}

	public Map<String, CondicionLog> getCondicionesLog() {
		return condicionesLog;
	}

	public void setCondicionesLog(Map<String, CondicionLog> condicionesLog) {
		this.condicionesLog = condicionesLog;
	}

	public void setRutasActivas(Set<List<String>> rutasActivas) {
		this.rutasActivas = rutasActivas;
	}
	
	public Set<String> getTiposEstadisticas() {
		return tiposEstadisticas;
	}

	public Set<List<String>> getRutasActivas() {
		return rutasActivas;
	}
	
	
	/**
	 * Devuelve el nivel de estadisticas:
	 * 0 - no generar estadisticas
     * 1 - solo transacciones tipo UDDI
     * 2 - + transacciones tipo RESOURCE
     * 3 - + transacciones tipo CALL
	 * @return
	 */
	public int getNivelEstadisticas() {
		return nivelEstadisticas;
	}

	/**
	 * Actualiza el nivel de estadisticas
     * 0 - no generar estadisticas
     * 1 - solo transacciones tipo UDDI
     * 2 - + transacciones tipo RESOURCE
     * 3 - + transacciones tipo CALL
	 * @param ne El nivel a establecer.
	 */
	public void setNivelEstadisticas(int ne) {
		nivelEstadisticas = ne;
	}

	/**
	 * Devuelve el período en minutos de envío de estadísticas a las colas
	 * @return
	 */
	public int getPeriodoEnvioMq() {
		return periodoEnvioMq;
	}

	/**
	 * Actualiza el período en minutos de envío de estadísticas a las colas.
     * Su valor no debe ser superior al periodo de la toma de métricas.
     * El valor por defecto (0) indica que deja de transmitir las estadísticas.
	 * @param pemq El período a establecer.
	 */
	public void setPeriodoEnvioMq(int pemq) {
		periodoEnvioMq = pemq;
	}

	
	/**
	 * Devuelve el período en minutos de envío de estadísticas a través de web service
     * Su valor no debe ser superior al periodo de la toma de métricas
	 * @return
	 */
	public int getPeriodoEnvioWs() {
		return periodoEnvioWs;
	}

	/**
	 * Actualiza el período en minutos de envío de estadísticas a través de web service
     * Su valor no debe ser superior al periodo de la toma de métricas.
     * El valor por defecto (0) indica que deja de transmitir las estadísticas.
	 * @param pews El período a establecer.
	 */
	public void setPeriodoEnvioWs(int pews) {
		periodoEnvioWs = pews;
	}

	/**
	 * Devuelve el período en minutos de toma de métricas
	 * @return
	 */
	public int getPeriodoTomaMetricas() {
		return periodoTomaMetricas;
	}

	/**
	 * Actualiza el período en minutos de toma de métricas.
     * Máximo 60 minutos y debe ser múltiplo de 60.
	 * @param ptm El período a establecer.
	 */
	public void setPeriodoTomaMetricas(int ptm) {
		periodoTomaMetricas = ptm;
	}

    public String toString() {
        return "nivelEstadisticas: "+nivelEstadisticas+
        " periodoEnvioMq: "+periodoEnvioMq+
        " periodoEnvioWs: "+periodoEnvioWs+
        " periodoTomaMetricas: "+periodoTomaMetricas+
        " tiempoExcesivoOperacion: "+tiempoExcesivoOperacion+
        " tiposEstadisticas: "+tiposEstadisticas+
        " rutasActivas: "+rutasActivas+
        " condicionesLog: "+condicionesLog;
    }

    /**
     * The setters do no checks, so this must run after all values are set. Only the level and the
     * three periods are checked; tiempoExcesivoOperacion, tipos, rutas and condiciones are not.
     */
    public void checkConfig() {
    	if (nivelEstadisticas<0 || nivelEstadisticas>3) {
    		throw new FrwkInternalRuntimeException("nivelEstadisticas debe ser 0, 1, 2 o 3");
    	}
    	// Only a strictly greater value is rejected. periodoEnvioMq 15 with periodoTomaMetricas 15
    	// is accepted.
    	if (periodoEnvioMq>periodoTomaMetricas) {
    		throw new FrwkInternalRuntimeException("periodoEnvioMq debe ser inferior a periodoTomaMetricas");
    	}
    	if (periodoEnvioWs>periodoTomaMetricas) {
    		throw new FrwkInternalRuntimeException("periodoEnvioWs debe ser inferior a periodoTomaMetricas");
    	}
    	// This runs before the modulo check, so any value over 60 stops here.
    	if (periodoTomaMetricas>60) {
    		throw new FrwkInternalRuntimeException("periodoTomaMetricas debe ser inferior a 60 minutos");
    	}
    	// Passes only when periodoTomaMetricas divides 60 exactly. For example 15 gives 60%15=0
    	// and is accepted, while 7 gives 60%7=4 and is rejected. A value of 0 throws
    	// ArithmeticException here, not FrwkInternalRuntimeException.
    	if (60%periodoTomaMetricas>0) {
    		throw new FrwkInternalRuntimeException("periodoTomaMetricas debe ser multiplo de 60 minutos");
    	}
    }


    public long getTiempoExcesivoOperacion() {
        return tiempoExcesivoOperacion;
    }

    public void setTiempoExcesivoOperacion(long t) {
        tiempoExcesivoOperacion = t;
    }
}

/*
 * Log4j filter that passes only events whose MDC value under "operacion" equals the configured
 * operation, returning NEUTRAL so later filters still decide.
 */
package com.prinevio.frwk.logging;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Clase para filtrar por operacion a través del MDC
 * 
 */
public class OperationFilter extends Filter {
	 
	private String operation;
 
	public OperationFilter() {
		super();
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operacion) {
		this.operation = operacion;
	}

	public int decide(LoggingEvent event) {
		int result = Filter.ACCEPT;

		String ope = (String) event.getMDC("operacion");
		// A missing MDC value never matches, so DENY.
		if (!operation.equals(ope)) {
			result = Filter.DENY;
		} else {
			result = Filter.NEUTRAL;
		}
		return result;
	}
}

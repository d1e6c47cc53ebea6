/*
 * Log4j filter that passes only events whose MDC value under "usuario" equals the configured user,
 * answering NEUTRAL so later filters still decide.
 */
package com.prinevio.frwk.logging;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Clase para filtrar por usuario a través del MDC
 * 
 */
public class UserFilter extends Filter {
	 
	private String user;
 
	public UserFilter() {
		super();
	}

	public String getUser() {
		return user;
	}

	public void setUser(String usuario) {
		this.user = usuario;
	}

	public int decide(LoggingEvent event) {
		int result = Filter.ACCEPT;

		String usuario = (String) event.getMDC("usuario");
		// An event without that MDC key gets DENY.
		if (!user.equals(usuario)) {
			result = Filter.DENY;
		} else {
			result = Filter.NEUTRAL;
		}
		return result;
	}
}

/*
 * Unchecked exception raised when a component is blocked. It carries the estimated availability
 * date taken from the matching IncompActivaValor, or whatever date an IncompChecker passes.
 */
package com.prinevio.frwk.incompatibilidades;

import java.util.Date;

/**
 * Excepcion que indica que un servicio se encuentra bloqueado
 */
public class ServicioBloqueadoException extends RuntimeException {
	
	private static final long serialVersionUID = 3751772401770196323L;
	
	private Date fechaDisponibilidadEstimada;

	public ServicioBloqueadoException(String message, Date fechaDisponibilidadEstimada) {
		super(message);
		this.fechaDisponibilidadEstimada = fechaDisponibilidadEstimada;
	}

	public Date getFechaDisponibilidadEstimada() {
		return fechaDisponibilidadEstimada;
	}
	
	
}

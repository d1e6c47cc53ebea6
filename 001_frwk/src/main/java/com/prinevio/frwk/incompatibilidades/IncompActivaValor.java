/*
 * Describes one blocked component of an application: its one-letter type code, its name, the
 * estimated date it becomes available again, and whether an IncompChecker must decide instead of
 * blocking outright. LectorBD fills it from a query row, and checkDisponible and getIndisponibles
 * read it.
 */
package com.prinevio.frwk.incompatibilidades;

import java.io.Serializable;
import java.util.Date;

public class IncompActivaValor implements Serializable {

	private static final long serialVersionUID = -4203276034591860851L;

	private String tipo;

	private String nombre;

	private Date fecHorEstimada;

	private boolean verificacionAdicional;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Date getFecHorEstimada() {
		return fecHorEstimada;
	}

	public void setFecHorEstimada(Date fecHorEstimada) {
		this.fecHorEstimada = fecHorEstimada;
	}

	public boolean isVerificacionAdicional() {
		return verificacionAdicional;
	}

	public void setVerificacionAdicional(boolean verificacionAdicional) {
		this.verificacionAdicional = verificacionAdicional;
	}

	@Override
	public String toString() {
		// Used in LectorBD's debug log for each row read.
		return "tipo: " + tipo + " nombre: " + nombre
				+ " fecHorEstimada: " + fecHorEstimada
				+ " verificacionAdicional: " + verificacionAdicional;
	}

}

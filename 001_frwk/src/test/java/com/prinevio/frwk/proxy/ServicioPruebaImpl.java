/*
 * Test service whose methods report the dispatcher context of the current thread, echo text in
 * upper case or throw SQLException. anidado and fallarAnidado delegate to the interno service,
 * which setInterno must supply first, so calls nested through proxies can be observed.
 */
package com.prinevio.frwk.proxy;

import com.prinevio.frwk.dispatcher.DatosLlamadaVO;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicioPruebaImpl implements ServicioPrueba {

	/**
	 * Null until setInterno is called; anidado and fallarAnidado then throw NullPointerException.
	 */
	private ServicioPrueba interno;

	public void setInterno(ServicioPrueba interno) {
		this.interno = interno;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> contexto() {
		DispatcherCapa d = ServiceFactory.getServicio(FrwkDispatcher.class).getDispatcherCapa();
		Map<String, Object> contexto = new HashMap<String, Object>();
		for (String clave : new String[] { DispatcherCapa.USUARIO, DispatcherCapa.OPERACION, DispatcherCapa.ID_PETICION }) {
			contexto.put(clave, d.get(clave));
		}
		List<String> traza = new ArrayList<String>();
		// TRAZA is cast to a list of DatosLlamadaVO, each turned into "tipo operacion", so the
		// returned map holds only strings; a null TRAZA throws NullPointerException.
		for (DatosLlamadaVO llamada : (List<DatosLlamadaVO>) d.get(DispatcherCapa.TRAZA)) {
			traza.add(llamada.getTipo() + " " + llamada.getOperacion());
		}
		contexto.put(DispatcherCapa.TRAZA, traza);
		return contexto;
	}

	public String eco(String texto) {
		// Uses the default locale, so "hola" becomes "HOLA".
		return texto.toUpperCase();
	}

	public Map<String, Object> anidado() {
		return interno.contexto();
	}

	public void fallarSql(String mensaje, int codigo) throws SQLException {
		// Message and vendor code come from the caller; the proxy test uses this exception to
		// produce the log entries it checks.
		throw new SQLException(mensaje, "42000", codigo);
	}

	public void fallarAnidado(String mensaje) throws SQLException {
		interno.fallarSql(mensaje, 1);
	}
}

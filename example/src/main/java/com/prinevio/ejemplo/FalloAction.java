package com.prinevio.ejemplo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Acción Struts del ejemplo que falla siempre, para ver el tratamiento de errores del framework
 */
public class FalloAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		throw new IllegalStateException("La accion de ejemplo ha fallado");
	}
}

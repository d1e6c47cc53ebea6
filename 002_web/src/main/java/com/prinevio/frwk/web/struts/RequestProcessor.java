/*
 * Struts request processor that brackets each request with dispatcher statistics calls tagged
 * STRUTS, with the servlet path as the operation. Exceptions reaching processException go to
 * GestorErrores before standard Struts handling, and fin is called whenever processing ends.
 */
package com.prinevio.frwk.web.struts;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Procesador personalizado para llamar a los servicios de las estadisticas
 * 
 */


public class RequestProcessor extends org.apache.struts.action.RequestProcessor{

	
	private final String sufijoEstadisticas = "STRUTS";

	@Override
	protected ActionForward processException(HttpServletRequest request, HttpServletResponse response, Exception exception, ActionForm form,
			ActionMapping mapping) throws IOException, ServletException {
		// The error manager sees the exception first; Struts then still picks the forward from its
		// configured exception handlers.
		GestorErrores gestor=ServiceFactory.getServicio(GestorErrores.class);
		gestor.tratarExcepcion(exception);
		return super.processException(request, response, exception, form, mapping);
	}
	
	
	public void process(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException{
		DispatcherCapa d=null;
		
		// Obtenemos el contexto
		FrwkDispatcher dispatcherFactory=ServiceFactory.getServicio(FrwkDispatcher.class);
		d=dispatcherFactory.getDispatcherCapa();
		
		try{
			String usuario=req.getRemoteUser();
			String operacion=req.getServletPath();
		
			d.preProcess(usuario, operacion, null, sufijoEstadisticas, null);
			super.process(req, res);			
			// Struts stores an exception it has already handled under this request attribute
			// instead of throwing it. Reading it lets postProcess record the exception; it is null
			// on success.
			d.postProcess(null, (Exception) req.getAttribute("org.apache.struts.action.EXCEPTION"), 0);			
		} catch(Throwable t){
			d.postProcess(null, t,0);
			// Checked types are rethrown as they are; anything else is wrapped so the declared
			// signature holds.
			if (t instanceof IOException){
				throw (IOException)t;
			}else if(t instanceof ServletException){
				throw (ServletException)t;
			}else{
				throw new RuntimeException(t);
			}
		}
		finally{
			if(d!=null) d.fin();
		}
	}
	
}

/*
 * Computes audit fields for a servlet request from configured EL expressions. auditar expects the
 * request already flattened into a String-to-String map and exposes every entry, plus a few fixed
 * aliases, as EL variables. It then asks auditarElemento to evaluate each active element of the
 * service against that context, collecting one field per element.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.impl.db.AuditCampoValor;
import com.prinevio.frwk.auditoria.impl.db.AuditElJavaValor;
import com.prinevio.frwk.auditoria.impl.db.AuditSrvValor;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilidades de auditoria para servlet.
 */

class AuditoriaServlet {

	private static Log log = LogFactory.getLog(AuditoriaServlet.class);
	
	private ExpressionFactory factory = new ExpressionFactoryImpl();

	AuditoriaServlet() {

	}

	List<AuditCampoValor> auditar(AuditSrvValor auditSrv, Object datos) {
		SimpleContext context = new SimpleContext();
		@SuppressWarnings("unchecked")
		Map<String,String> request = (Map<String,String>)datos;
		for (Map.Entry<String,String> entry:request.entrySet()) {
			context.setVariable(entry.getKey(),factory.createValueExpression(entry.getValue(), String.class));
		}
		// The aliases are bound after the map entries, so an entry whose key is ip, protocol,
		// method, uri, url or queryString is replaced by the value stored under the matching frwk_
		// key.
		context.setVariable("ip",factory.createValueExpression(request.get("frwk_ip"), String.class));
		context.setVariable("protocol",factory.createValueExpression(request.get("frwk_protocol"), String.class));
		context.setVariable("method",factory.createValueExpression(request.get("frwk_method"), String.class));
		context.setVariable("uri",factory.createValueExpression(request.get("frwk_uri"), String.class));
		context.setVariable("url",factory.createValueExpression(request.get("frwk_url"), String.class));
		context.setVariable("queryString",factory.createValueExpression(request.get("frwk_queryString"), String.class));
		ArrayList<AuditCampoValor> campos = new ArrayList<AuditCampoValor>();
		AuditElJavaValor[] auditJavas = auditSrv.getAuditJavas();
		if (auditJavas != null) {
			for (int i=0;i<auditJavas.length;i++) {
				AuditElJavaValor auditJava = auditJavas[i];
				// No input or output filter applies here, and only the case-insensitive active
				// flag selects elements.
				if ("S".equalsIgnoreCase(auditJava.getIndActivo())) {
					campos.add(auditarElemento(auditJava, context));
				} else {
					if (log.isDebugEnabled()) log.debug("Elemento no activo.");
				}				
			}
		}
		return campos;
	}
	
	private AuditCampoValor auditarElemento(AuditElJavaValor auditJava, SimpleContext context) {
		if (log.isDebugEnabled()) log.debug("Auditando " + auditJava.getValNomSalida() + " expresion EL " + auditJava.getEl());
		ValueExpression ve = factory.createValueExpression(context, auditJava.getEl(), Object.class);
		String valor = "";
		try {
			// Any failure, including a result that is not a String, is logged as a warning and
			// leaves the field as an empty string instead of aborting the audit of the request.
			valor = (String) ve.getValue(context);
		} catch (Exception e) {
			log.warn("No se pudo obtener el valor de auditor\ufffda",e);
		}
		AuditCampoValor auditCampo = new AuditCampoValor();
		auditCampo.setNomCampo(auditJava.getValNomSalida());
		auditCampo.setValCampo(valor);
		if (log.isDebugEnabled()) log.debug("Obtenido " + auditJava.getValNomSalida() + "=" + valor);
		return auditCampo;
	}
	
}

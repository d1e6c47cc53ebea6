/*
 * Evaluates the configured EL expressions of a service against the arguments or the return value
 * of a Java call, and turns each result into a named audit field. auditar binds the call data into
 * a fresh SimpleContext and picks the active elements whose input flag matches the direction.
 * auditarElemento then evaluates each of those elements against that context, and both steps use
 * the same factory.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.impl.db.AuditCampoValor;
import com.prinevio.frwk.auditoria.impl.db.AuditElJavaValor;
import com.prinevio.frwk.auditoria.impl.db.AuditSrvValor;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;

import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilidades de auditoria para parametros java mediante expresion EL.
 */

class AuditoriaJavaEL {

	private static Log log = LogFactory.getLog(AuditoriaJavaEL.class);
	
	private ExpressionFactory factory = new ExpressionFactoryImpl();

	AuditoriaJavaEL() {

	}

	List<AuditCampoValor> auditar(AuditSrvValor auditSrv, Object datos, boolean isEntrada) {
		
		SimpleContext context = new SimpleContext();
		if (isEntrada) {
			// On input, datos must be an Object[] of the call arguments, and they are exposed
			// 1-based, so two arguments become param1 and param2.
			Object[] parametros = (Object[]) datos;
			for (int i=0;i<parametros.length;i++) {
				context.setVariable("param"+(i+1), factory.createValueExpression(parametros[i], Object.class));
			}
		} else {
			context.setVariable("result", factory.createValueExpression(datos, Object.class));			
		}
		ArrayList<AuditCampoValor> campos = new ArrayList<AuditCampoValor>();
		AuditElJavaValor[] auditJavas = auditSrv.getAuditJavas();
		if (auditJavas != null) {
			for (int i=0;i<auditJavas.length;i++) {
				AuditElJavaValor auditJava = auditJavas[i];
				// An element belongs to the input pass only when its flag is exactly "S", compared
				// case-sensitively, and to the output pass otherwise, so a null or lowercase flag
				// sends it to the output pass.
				if (isEntrada && "S".equals(auditJava.getIndEntrada()) || !isEntrada && !"S".equals(auditJava.getIndEntrada())) {
					if ("S".equalsIgnoreCase(auditJava.getIndActivo())) {
						campos.add(auditarElemento(auditJava, context));
					} else {
						if (log.isDebugEnabled()) log.debug("Elemento no activo.");
					}				
				}
			}
		}
		return campos;
	}
	
	private AuditCampoValor auditarElemento(AuditElJavaValor auditJava, SimpleContext context) {
		if (log.isDebugEnabled()) log.debug("Auditando " + auditJava.getValNomSalida() + " expresion EL " + auditJava.getEl());
		ValueExpression ve = factory.createValueExpression(context, auditJava.getEl(), Object.class);
		// String.valueOf turns a null result into the text "null", and evaluation errors are not
		// caught, so they propagate to the caller.
		String valor = String.valueOf(ve.getValue(context));
		AuditCampoValor auditCampo = new AuditCampoValor();
		auditCampo.setNomCampo(auditJava.getValNomSalida());
		auditCampo.setValCampo(valor);
		if (log.isDebugEnabled()) log.debug("Obtenido " + auditJava.getValNomSalida() + "=" + valor);
		return auditCampo;
	}
	
}

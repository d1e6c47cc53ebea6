/*
 * Runs a named SAP BAPI through the JCA connection factory, inside the framework dispatcher's pre-
 * and post-processing. lanzaBapi builds an operation label, calls preProcess, opens a connection
 * and an interaction, executes a SAPBapiInteractionSpec set to the function name, then reports
 * success or the exception to postProcess. fin always runs at the end. Both setters must be called
 * before lanzaBapi.
 */
package com.prinevio.frwk.sap.impl;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.sap.LanzadorSap;
import com.ibm.j2ca.extension.metadata.internal.bean.BeanMetadata;
import com.ibm.j2ca.sap.SAPBapiInteractionSpec;

import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación por defecto del lanzador de SAP del FrameWork
 * Propiedades:
 * dispatcher =>instancia de FrwkDispatcher (requerido)
 * connectionFactory => connectionFactory del adaptador de SAP (requerido)
 */

public class LanzadorSapImpl implements LanzadorSap {

	/**
	 * Layer suffix passed to preProcess to mark these calls as SAP calls.
	 */
	public static final String SUFIJO="SAP";

	private static Log logger = LogFactory.getLog(LanzadorSapImpl.class);
	private ConnectionFactory connectionFactory;
	private FrwkDispatcher dispatcher;

	public Record lanzaBapi(String nombreFuncion, Record input) {
		Connection conn = null;
		Interaction interaction = null;
		SAPBapiInteractionSpec is = new SAPBapiInteractionSpec();
		// Taken before the try so the catch and finally blocks work on the same DispatcherCapa
		// that preProcess used.
		DispatcherCapa d = dispatcher.getDispatcherCapa();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Lanzando bapi "+nombreFuncion);
			}
			// Operation label for the dispatcher. For BeanMetadata input with an Operation
			// annotation, the first entry's MethodName is appended, so "BAPI_X" with "Create"
			// gives "BAPI_X+Create". Otherwise the label is just the function name.
			String operacion = nombreFuncion;
			if (input instanceof BeanMetadata) {
				Map<?,?> objectAnnotations = ((BeanMetadata) input).getObjectAnnotations();
				List<?> operationList = (List<?>) objectAnnotations.get("Operation");
				if (operationList != null && operationList.size()>0) {
					Map<?,?> operation = (Map<?,?>) operationList.get(0);
					if (operation != null) {
						operacion += "+"+operation.get("MethodName");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("operation: "+operacion);
					}
				}
			}
			d.preProcess(null, operacion, null, SUFIJO, null);
			conn = connectionFactory.getConnection();
			interaction =conn.createInteraction();
			is.setFunctionName(nombreFuncion);
			Record output = interaction.execute(is, input);
			logger.debug("bapi lanzada sin errores");
			// Success is reported before returning. An exception from any earlier step, preProcess
			// included, goes to postProcess in the catch instead and is rethrown wrapped.
			d.postProcess(null, null, 0);
			return output;
		} catch (Exception e) {
			if (d != null) {
				d.postProcess(null, e, 0);
			}
			throw new FrwkInternalRuntimeException(e);
		} finally {
			// Close errors are logged and swallowed so the connection still closes and fin still
			// runs. The interaction is closed before its connection.
			if (interaction != null) {
				try {
					interaction.close();
				} catch (ResourceException ignore) {
					logger.info("Error al cerrar la interacción", ignore);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (ResourceException ignore) {
					logger.info("Error al cerrar conexión", ignore);
				}
			}
			if(d != null) {
				d.fin();
			}
		}
	}

	public void setConnectionFactory(ConnectionFactory cf) {
		connectionFactory = cf;
	}
	
	public void setDispatcher(FrwkDispatcher d) {
		dispatcher = d;
	}
}

/*
 * Stand-in del sistema SAP al que se llega con el WebSphere Adapter for SAP.
 * Una ConnectionFactory CCI cuyas interacciones reciben una SAPBapiInteractionSpec (Create, Update, Retrieve,
 * Delete) y un bean generado, y devuelven un bean de la misma clase enlazado a un WBIStructuredRecord con los campos
 * de entrada; la función RFC_SYSTEM_INFO devuelve además los datos de este sistema (máquina, IP, sistema operativo,
 * huso horario, procesadores) con el identificador de sistema de la propiedad sistema.
 */
package stubs.sap;

import com.ibm.despi.exception.DESPIException;
import com.ibm.j2ca.base.WBIStructuredRecord;
import com.ibm.j2ca.extension.dataexchange.bean.DEFactoryJavaBean;
import com.ibm.j2ca.extension.metadata.internal.bean.BeanMetadata;
import com.ibm.j2ca.sap.SAPBapiInteractionSpec;

import commonj.connector.runtime.RecordHolder;

import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

import stubs.cci.FactoriaCci;

public class SistemaSapConnectionFactory extends FactoriaCci {

	private static final long serialVersionUID = 1L;

	private static final List<String> OPERACIONES = Arrays.asList("Create", "Update", "Retrieve", "Delete");

	private String sistema = "FRW";

	public void setSistema(String sistema) {
		this.sistema = sistema;
	}

	public Connection getConnection() {
		return new ConexionSap();
	}

	/**
	 * Ejecuta la BAPI: los campos de salida son los de entrada, más los que calcula la función
	 */
	private Record ejecutar(SAPBapiInteractionSpec bapi, Record entrada) throws ResourceException {
		if (!OPERACIONES.contains(bapi.getFunctionName())) {
			throw new NotSupportedException("Operacion no soportada por el adaptador SAP: " + bapi.getFunctionName());
		}
		try {
			DEFactoryJavaBean factoria = new DEFactoryJavaBean();
			factoria.setBoundObject(entrada);
			WBIStructuredRecord campos = new WBIStructuredRecord();
			campos.initializeInput(factoria, entrada);
			Map<?, ?> operacion = (Map<?, ?>) ((List<?>) ((BeanMetadata) entrada).getObjectAnnotations().get("Operation")).get(0);
			if (((List<?>) operacion.get("MethodName")).contains("RFC_SYSTEM_INFO")) {
				campos.getValores().put("RFC_SYSTEM_INFO", informacionSistema());
			}
			Record salida = entrada.getClass().getDeclaredConstructor().newInstance();
			((RecordHolder) salida).setRecord(campos);
			return salida;
		} catch (DESPIException e) {
			throw new ResourceException(e);
		} catch (Exception e) {
			throw new ResourceException("Error al enlazar el bean de la BAPI", e);
		}
	}

	private Map<String, Object> informacionSistema() throws Exception {
		InetAddress maquina = InetAddress.getLocalHost();
		Map<String, Object> rfcsi = new LinkedHashMap<String, Object>();
		rfcsi.put("RFCHOST", maquina.getHostName());
		rfcsi.put("RFCSYSID", sistema);
		rfcsi.put("RFCIPADDR", maquina.getHostAddress());
		rfcsi.put("RFCOPSYS", System.getProperty("os.name"));
		rfcsi.put("RFCTZONE", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
		rfcsi.put("RFCINTTYP", ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "LIT" : "BIG");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("CURRENT_RESOURCES", Runtime.getRuntime().availableProcessors());
		info.put("MAXIMAL_RESOURCES", Runtime.getRuntime().availableProcessors());
		info.put("RFCSI_EXPORT", rfcsi);
		return info;
	}

	private class ConexionSap extends ConexionCci {

		public Record execute(InteractionSpec spec, Record input) throws ResourceException {
			return ejecutar((SAPBapiInteractionSpec) spec, input);
		}

		public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
			throw new NotSupportedException("execute con registro de salida");
		}
	}
}

/*
 * Stand-in del host CICS al que se llega por IBM CICS Transaction Gateway (conector ECI).
 * Una ConnectionFactory CCI cuyas interacciones SYNC_SEND_RECEIVE reciben la petición en la COMMAREA (un
 * Streamable, rellenado hasta CommareaLength) o en el contenedor CONTAINER01 de un ECIChannelRecord, y responden
 * como el programa de host: la misma petición con el tiempo de host en milisegundos, 9 dígitos en Cp1145, en las
 * posiciones 10-18, en el mismo registro o contenedor. Las transacciones de transaccionesConError fallan con
 * ResourceException CTG9631E.
 */
package stubs.cics;

import com.ibm.connector2.cics.ECIChannelRecord;
import com.ibm.connector2.cics.ECIInteractionSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

import stubs.cci.FactoriaCci;

public class HostCicsConnectionFactory extends FactoriaCci {

	private static final long serialVersionUID = 1L;

	private static final String CONTENEDOR = "CONTAINER01";

	private static final Charset EBCDIC = Charset.forName("Cp1145");

	private Set<String> transaccionesConError = new HashSet<String>();

	private transient byte[] ultimaPeticion;

	public void setTransaccionesConError(Set<String> transacciones) {
		this.transaccionesConError = transacciones;
	}

	/**
	 * @return la última petición (COMMAREA o contenedor) que recibió el host
	 */
	public byte[] getUltimaPeticion() {
		return ultimaPeticion;
	}

	public Connection getConnection() {
		return new ConexionHost();
	}

	/**
	 * Ejecuta el programa de host sobre la petición
	 */
	private byte[] ejecutar(ECIInteractionSpec spec, byte[] peticion) throws ResourceException {
		long inicio = System.nanoTime();
		if (spec.getInteractionVerb() != InteractionSpec.SYNC_SEND_RECEIVE) {
			throw new NotSupportedException("CTG9601E: InteractionVerb no soportado: " + spec.getInteractionVerb());
		}
		if (transaccionesConError.contains(spec.getTranName())) {
			throw new ResourceException("CTG9631E: Error de comunicaciones con el programa " + spec.getFunctionName()
					+ " de la transaccion " + spec.getTranName(), "-3");
		}
		ultimaPeticion = peticion;
		byte[] respuesta = Arrays.copyOf(peticion, Math.max(peticion.length, spec.getCommareaLength()));
		long tiempo = (System.nanoTime() - inicio) / 1000000;
		System.arraycopy(String.format("%09d", tiempo).getBytes(EBCDIC), 0, respuesta, 10, 9);
		return respuesta;
	}

	private class ConexionHost extends ConexionCci {

		public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
			ECIInteractionSpec eci = (ECIInteractionSpec) spec;
			try {
				if (input instanceof ECIChannelRecord) {
					ECIChannelRecord canal = (ECIChannelRecord) output;
					canal.put(CONTENEDOR, ejecutar(eci, (byte[]) ((ECIChannelRecord) input).get(CONTENEDOR)));
				} else {
					ByteArrayOutputStream peticion = new ByteArrayOutputStream();
					((Streamable) input).write(peticion);
					((Streamable) output).read(new ByteArrayInputStream(ejecutar(eci, peticion.toByteArray())));
				}
			} catch (IOException e) {
				throw new ResourceException("CTG9630E: Error de E/S", e);
			}
			return true;
		}

		public Record execute(InteractionSpec spec, Record input) throws ResourceException {
			execute(spec, input, input);
			return input;
		}
	}
}

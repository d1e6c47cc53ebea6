/*
 * Base de los stand-ins de stubs/ que hacen de sistema (host CICS, sistema SAP) tras una ConnectionFactory CCI:
 * lo que ninguno de los dos soporta y la conexión que es su propia interacción. Cada subclase sólo ejecuta.
 */
package stubs.cci;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSetInfo;

public abstract class FactoriaCci implements ConnectionFactory {

	private static final long serialVersionUID = 1L;

	private Reference reference;

	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		return getConnection();
	}

	public RecordFactory getRecordFactory() throws ResourceException {
		throw new NotSupportedException("RecordFactory");
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("ResourceAdapterMetaData");
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}

	/**
	 * Conexión que es también su propia interacción; las subclases ponen los execute
	 */
	protected abstract static class ConexionCci implements Connection, Interaction {

		public Interaction createInteraction() {
			return this;
		}

		public Connection getConnection() {
			return this;
		}

		public void close() {
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new NotSupportedException("LocalTransaction");
		}

		public ConnectionMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException("ConnectionMetaData");
		}

		public ResultSetInfo getResultSetInfo() throws ResourceException {
			throw new NotSupportedException("ResultSetInfo");
		}

		public ResourceWarning getWarnings() {
			return null;
		}

		public void clearWarnings() {
		}
	}
}

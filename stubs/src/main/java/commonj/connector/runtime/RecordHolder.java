/*
 * Stand-in del WebSphere Adapter for SAP (interfaz commonj RecordHolder).
 * Un objeto que se enlaza con el Record del adaptador.
 */
package commonj.connector.runtime;

import javax.resource.cci.Record;

public interface RecordHolder {

	Record getRecord() throws DataBindingException;

	void setRecord(Record record) throws DataBindingException;
}

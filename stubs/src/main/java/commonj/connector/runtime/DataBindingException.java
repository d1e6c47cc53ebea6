/*
 * Stand-in del WebSphere Adapter for SAP (excepción commonj DataBindingException).
 */
package commonj.connector.runtime;

public class DataBindingException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataBindingException(Throwable cause) {
		super(cause);
	}
}

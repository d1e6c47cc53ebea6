/*
 * Resolves a service by local interface name into a ServiceReference and invokes its methods by
 * name with arguments.
 */
package com.prinevio.frwk.servicios;

public interface ServiceLauncher {

	public ServiceReference getReference(String nombreInterfazLocal);

	public Object processRemoteCall(ServiceReference sr, String metodo, Object[] parametros) throws Throwable;

	public Object processRemoteCall(String nombreInterfazLocal, String metodo, Object[] parametros) throws Throwable;

}

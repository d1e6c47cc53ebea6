/*
 * Contract for a per-server provider of runtime data: environment and server names, server type,
 * IP, ports, URI, version, and per-alias service URI lookups. actualizar reloads these values.
 */
package com.prinevio.frwk.plataforma;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.seguridad.Seguridad;

public interface ServerResourceFactory extends Seguridad {
	public UriServiceInfo getUriServiceInfo(String serviceAlias);
	public String getUriServiceUrl(String serviceAlias);
	public String getNombreEntorno();
	public String getNombreServidor();
	public Entorno.TipoServidor getTipoServidor();
	public String getIp();
	public String getHttpPort();
	public String getHttpsPort();
	public String getUri();
	public String getVersion();
	public void actualizar();
}

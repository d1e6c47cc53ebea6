/*
 * Builds the JMX ObjectName for a framework bean. The application name becomes the domain, and the
 * key properties combine the given key, the server name read from the Entorno and a fixed
 * framework version. Both setters must be called before getObjectName, which dereferences entorno.
 */
package com.prinevio.frwk.instrumentacion.impl;

import com.prinevio.frwk.entorno.Entorno;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.springframework.jmx.export.naming.ObjectNamingStrategy;

/**
 * Clase que gestiona el nombre de los bean en el MBeanServer.
 */
public class FrwkObjectNamingStrategy implements
        ObjectNamingStrategy {

    private String nomAplicacion;
    
    private Entorno entorno;

    public void setEntorno(Entorno entorno) {
        this.entorno = entorno;
    }

    public void setNomAplicacion(String nomAplicacion) {
        this.nomAplicacion = nomAplicacion;
    }

    @Override
    public ObjectName getObjectName(final Object impl, final String key) throws MalformedObjectNameException {

        final Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("type", key);
        ht.put("name", key + "Model");
        ht.put("process", entorno.getNombreServidor());
        ht.put("versionFrwk", "2.0");
        // For key Cache this gives type=Cache, name=CacheModel, the server name as process and
        // versionFrwk=2.0, all under the nomAplicacion domain; an invalid domain makes the
        // constructor throw MalformedObjectNameException.
        return new ObjectName(nomAplicacion, ht);
    }

}

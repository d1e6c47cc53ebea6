/*
 * Supplies server data for a JBoss server. The constructor stores the JNDI context and the
 * environment-name key, then calls actualizar. actualizar builds the server name from the host
 * name and the jboss.server.name property, reads the IP from the local host, reads the HTTP and
 * HTTPS ports and the release version from platform MBeans, and resolves the environment name
 * through the inherited getEnvName. Credentials come from a JNDI string holding user and password,
 * service URIs and URLs from the inherited url/ JNDI lookups, and the login result from the JBoss
 * security context.
 */
package com.prinevio.frwk.plataforma.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.entorno.UriServiceInfo;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.impl.LoginHelper;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.security.SecurityContextAssociation;

public class JBossServerResourceFactory extends J2EEServerResourceFactory implements ServerResourceFactory {
    private static Log log = LogFactory.getLog(JBossServerResourceFactory.class);

    // datos - nombre de servidor
    private String nombreEntorno = "desconocido";
    private String nombreServidor = "desconocido";

    private Entorno.TipoServidor tipoServidor = Entorno.TipoServidor.TIPO_JBOSS;

    // datos de servidor J2EE
    private String ip = null;
    /**
     * These stay null until actualizar finds a matching socket binding; a later actualizar that
     * finds none keeps the previous value.
     */
    private String httpPort = null;
    private String httpsPort = null;
    private String uri = null;
    /**
     * Key passed to getEnvName, which tries it first as a system property and then as a JNDI name.
     */
    private String envNameProperty = null;

    private String version = null;

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public JBossServerResourceFactory(Context ctx, String systemProperty) {
        super(ctx);
        // Must be assigned before actualizar runs, because actualizar reads it when resolving the
        // environment name.
        envNameProperty = systemProperty;
        actualizar();
    }

    @Override
    public String getNombreServidor() {
        return nombreServidor;
    }

    @Override
    public Entorno.TipoServidor getTipoServidor() {
        return tipoServidor;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public String getHttpPort() {
        return httpPort;
    }

    @Override
    public String getHttpsPort() {
        return httpsPort;
    }

    @Override
    public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
        return getDatosAutenticacionBasica(alias);
    }

    @Override
    public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias) {
        try {
            log.debug("GetDatosAutenticacionBasica: Accedemos a JNDI con alias: " + alias);
            // Creates a default InitialContext when none was supplied and stores it in the
            // inherited field, so later lookups through context reuse it.
            if (context == null) {
                context = new InitialContext();
            }
            // user y password viene en usuario::password
            String userandpass = (String) context.lookup(alias);
            // StringTokenizer treats each ':' as a delimiter, so the user ends at the first colon;
            // the password is everything after the user plus two characters. For example
            // "app::pa:ss" gives user "app" (length 3) and substring(5) = "pa:ss".
            StringTokenizer stringTokenizer = new StringTokenizer(userandpass, "::");
            String user = stringTokenizer.nextToken();
            String password = userandpass.substring(user.length() + 2);

            // Creamos y devolvemos el objeto
            return new DatosAutenticacionBasica(user, password);
        } catch (NamingException e) {
            // A missing alias surfaces as an unchecked exception; getServerUriServiceInfo catches
            // it and leaves user and password null.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getNombreEntorno() {
        return nombreEntorno;
    }

    /*
     * (non-Javadoc)
     * @see com.prinevio.frwk.seguridad.Seguridad#getLoginResult()
     */
    @Override
    public LoginResult getLoginResult() {
        Throwable t = null;
        // Reads the exception JBoss stored for the current security context; null means no failure
        // was recorded, otherwise LoginHelper maps it to a LoginResult.
        t = (Throwable) SecurityContextAssociation.getContextInfo("org.jboss.security.exception");
        return t == null ? LoginResult.LOGIN_OK : LoginHelper.getLoginResult(t);
    }

    @Override
    public UriServiceInfo getUriServiceInfo(String serviceAlias) {
        // Returns null when there is no url/<alias> JNDI entry, even if credentials exist for the
        // alias.
        return getServerUriServiceInfo(serviceAlias);
    }

    @Override
    public String getUriServiceUrl(String serviceAlias) {
        return getServerUriServiceUrl(serviceAlias);
    }

    /**
     * Devuelve el nombre del servidor El Nobmre deberá ser único<br/>
     * Formato: host/nombre del servidor JBoss.
     *
     * @return nombre del servidor
     */
    public static String getServerName() {
        // Same formula as nombreServidor in actualizar; if jboss.server.name is unset, string
        // concatenation appends the text "null".
        try {
            return InetAddress.getLocalHost().getHostName() + "/" + System.getProperty("jboss.server.name");
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    /**
     * Actualiza todos los datos
     */
    @Override
    public void actualizar() {

        // Nombre del servidor
        try {
            // A host-name failure aborts actualizar, and with it construction. Each later step
            // catches and logs its own exception, so one failing item does not stop the rest.
            nombreServidor = InetAddress.getLocalHost().getHostName() + "/" + System.getProperty("jboss.server.name");
        } catch (UnknownHostException e) {
            throw new FrwkInternalRuntimeException(e);
        }

        // Datos del servidor JBoss
        // Ip
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
            if (log.isDebugEnabled()) {
                log.debug("Ip: " + ip);
            }
        } catch (Exception ignored) {
            log.error("Error", ignored);
        }
        // Puerto HTTP
        try {
            // The wildcard matches the http binding in any socket-binding group. Only the first
            // name from the Set's iterator is used, and the port Integer is converted to a String.
            ObjectName mbeanName = new ObjectName("jboss.as:socket-binding-group=*,socket-binding=http");
            Set<ObjectName> mbeans = ManagementFactory.getPlatformMBeanServer().queryNames(mbeanName, null);
            Iterator<ObjectName> iterator = mbeans.iterator();
            if (iterator.hasNext()) {
                ObjectName on = iterator.next();
                httpPort = ((Integer) ManagementFactory.getPlatformMBeanServer().getAttribute(on, "port")).toString();
            }
            if (log.isDebugEnabled()) {
                log.debug("httpPort: " + httpPort);
            }
        } catch (Exception ignored) {
            log.error("Error", ignored);
        }
        // Puerto HTTPS/SSL
        try {
            // Same lookup as the HTTP port, for the https socket binding.
            ObjectName mbeanName = new ObjectName("jboss.as:socket-binding-group=*,socket-binding=https");
            Set<ObjectName> mbeans = ManagementFactory.getPlatformMBeanServer().queryNames(mbeanName, null);
            Iterator<ObjectName> iterator = mbeans.iterator();
            if (iterator.hasNext()) {
                ObjectName on = iterator.next();
                httpsPort = ((Integer) ManagementFactory.getPlatformMBeanServer().getAttribute(on, "port")).toString();
            }
            if (log.isDebugEnabled()) {
                log.debug("httpsPort: " + httpsPort);
            }
        } catch (Exception ignored) {
            log.error("Error", ignored);
        }

        // Version del servidor
        try {
            // A missing MBean or a non-String attribute is logged, and version keeps its previous
            // value.
            ObjectName mbeanName = new ObjectName("jboss.as:management-root=server");
            version = (String) ManagementFactory.getPlatformMBeanServer().getAttribute(mbeanName, "releaseVersion");
            if (log.isDebugEnabled()) {
                log.debug("version: " + version);
            }
        } catch (Exception ignored) {
            log.error("Error", ignored);
        }

        // Nombre del entorno
        nombreEntorno = getEnvName(envNameProperty);
    }

}

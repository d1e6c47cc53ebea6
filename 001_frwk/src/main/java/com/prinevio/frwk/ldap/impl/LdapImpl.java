/*
 * Manages user entries in an LDAP directory through JNDI: it reads a user's attributes, checks a
 * password, changes it, and adds, changes or removes entries. Spring sets the properties through
 * the setters and then calls afterPropertiesSet, which works out the admin bind identity that
 * every admin operation here depends on. Each operation opens its own InitialDirContext with
 * simple authentication and closes it in a finally block, so no connection is shared between
 * calls. A user's DN is either composed from the login attribute and the user base, or, when
 * ldapFilter is set, found by a subtree search run as the admin. Naming failures in the public
 * methods come out wrapped in LdapException, while those during the filter-based DN lookup come
 * out as FrwkInternalRuntimeException.
 */
package com.prinevio.frwk.ldap.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.ldap.Ldap;
import com.prinevio.frwk.ldap.LdapException;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;
import com.prinevio.frwk.seguridad.impl.LoginHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Implementacion de la interfaz de Ldap.<br>
 * 
 * Propiedades:<br>
 * <ul>
 * <li>ldapServer: URL del servidor LDAP (obligatorio)</li>
 * <li>ldapUserRepository: base de usuarios (obligatorio)</li>
 * <li>sistema: sistema del almacen de seguridad</li>
 * <li>jaasAlias: alias de conexion para ldap del almacen de seguridad; si no se
 * indica debera informarse ldapAdminDN</li>
 * <li>ldapAdminDN: administrador de ldap con la sintaxis usuario;password, si no
 * se utiliza el almacen de seguridad</li>
 * <li>seguridad: servicio de seguridad, necesario si se indica jaasAlias</li>
 * <li>ldapFilter: filtro LDAP (no obligatorio). Si se informa, el usuario se
 * busca con el filtro en lugar de acceder directamente a su DN</li>
 * <li>ldapLoginAttribute: atributo de login, por defecto "uid=" (no
 * obligatorio)</li>
 * </ul>
 */

public class LdapImpl implements Ldap, InitializingBean {
    /**
     * Static logger shared by all instances of the class.
     */
    private static Log log = LogFactory.getLog(LdapImpl.class);

    private Context context;
    
    
    /**
     * Admin bind name and password, filled only by afterPropertiesSet from either jaasAlias or
     * ldapAdminDN. They are the principal for reads, searches and writes, but not for password
     * checks and changes, which bind as the user.
     */
    private String userAdmLDAP;
    private String passAdmLDAP;

    /**
     * jaasAlias and ldapAdminDN are alternatives: afterPropertiesSet accepts the configuration
     * only when exactly one of them is set.
     */
    private String jaasAlias;
    private String ldapAdminDN;
    private String ldapServer;
    private String ldapUserRepository;

    public String getLdapServer() {
        return ldapServer;
    }

    /**
     * When null, DNs are composed directly by getDnDirecto. When set, it is a search filter whose
     * {0} placeholder receives the userId: for example (uid={0}) with "ana" searches (uid=ana).
     */
    private String ldapFilter = null;
    /**
     * Prefix of the RDN, including the equals sign, because the escaped userId is appended
     * straight after it.
     */
    private String ldapLoginAttribute = "uid=";

    private Seguridad seguridad;
    private String sistema;

    /**
     * Called by Spring after the setters. It checks the configuration and derives the admin
     * credentials, throwing IllegalArgumentException on any inconsistency so that the bean fails
     * to start.
     */
    public void afterPropertiesSet() {

        if (log.isInfoEnabled()) {
            log.info("Iniciando el servicio de Ldap");
        }
        // Checked first so that the store lookup below never runs against a null seguridad.
        if (jaasAlias != null && seguridad == null) {
            throw new IllegalArgumentException(
                    "No se puede indicar un jaasAlias sin un almacen de seguridad activo");
        }

        // Both set, or both null, fall through to the final else and fail.
        if (jaasAlias != null && ldapAdminDN == null) {
            final DatosAutenticacionBasica aut = seguridad.getDatosAutenticacionBasica(jaasAlias, sistema);
            userAdmLDAP = aut.getUsuario();
            passAdmLDAP = aut.getPasswd();
        } else if (jaasAlias == null && ldapAdminDN != null) {
            if (ldapAdminDN.indexOf(";") == -1) {
                throw new IllegalArgumentException("El ldapAdminDN no es valido. La sintaxis es usuario;password");
            }
            // The value is split at the first semicolon, so "cn=adm;a;b" gives user "cn=adm" and
            // password "a;b". A trailing semicolon gives an empty password.
            userAdmLDAP = ldapAdminDN.substring(0, ldapAdminDN.indexOf(";"));
            passAdmLDAP = ldapAdminDN.substring(ldapAdminDN.indexOf(";") + 1, ldapAdminDN.length());
        } else {
            throw new IllegalArgumentException("Debe informarse ldapAdminDN o jaasAlias");
        }

        if (ldapServer == null) {
            throw new IllegalArgumentException("Debe informarse ldapServer");
        }
        if (ldapUserRepository == null) {
            throw new IllegalArgumentException("Debe informarse ldapUserRepository");
        }
        // Covers a store entry that came back with no user name.
        if (userAdmLDAP == null) {
            throw new IllegalArgumentException("Debe informarse ldapAdminDN o jaasAlias");
        }

        if (log.isInfoEnabled()) {
            log.info("LdapServer: " + ldapServer);
            log.info("LdapUserRepository: " + ldapUserRepository);
            log.info("LdapFilter: " + ldapFilter);
            log.info("LdapLoginAttribute: " + ldapLoginAttribute);
        }
    }

    /**
     * Returns the user's attributes as a map of attribute ID to its first value only. Extra values
     * of multi-valued attributes are dropped.
     */
    @Override
    public Map<String, String> getUser(String userId) {

        // In filter mode the attributes come from the search result itself, with no second lookup
        // by DN.
        if (ldapFilter != null) {
            return getUserFiltro(userId);
        }

        DirContext ctx = null;
        HashMap<String, String> datosUsuario = null;

        try {
            String dn = getDnDirecto(userId);

            if (log.isDebugEnabled()) {
                log.debug("Obtenemos el usuario modo acceso directo a DN: " + dn);
            }

            // The environment binds as the admin. Each call builds a fresh context rather than
            // reusing one.
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);
            // With "follow", the provider chases referrals to other servers using the same
            // credentials instead of raising ReferralException.
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);
            // A missing entry raises NameNotFoundException, which is rethrown below wrapped in
            // LdapException.
            Attributes attrsLDAP = ctx.getAttributes(dn);

            // The map is created even when the entry has no attributes, so an existing entry never
            // yields null.
            datosUsuario = new HashMap<String, String>();
            if (attrsLDAP != null) {
                NamingEnumeration<?> ne = attrsLDAP.getAll();
                while (ne.hasMoreElements()) {
                    Attribute attribute = (Attribute) ne.next();
                    NamingEnumeration<?> vals = attribute.getAll();
                    // Only the first value is kept. An attribute with no values is left out of the
                    // map.
                    if (vals.hasMoreElements()) {
                        Object valor = vals.nextElement();
                        if (valor != null) {
                            datosUsuario.put(attribute.getID(), valor.toString());
                        }
                    }
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("Usuario: " + userId + " obtenido del LDAP");
            }
        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            // Closing in finally releases the connection on both success and failure. A close
            // error is only logged, so it does not replace the result or the original exception.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
        return datosUsuario;
    }

    /**
     * Finds the user with a subtree search under ldapUserRepository using ldapFilter. It returns
     * the first match's attributes, reduced to first values the same way as getUser.
     */
    public Map<String, String> getUserFiltro(String userId) {
        DirContext ctx = null;
        HashMap<String, String> datosUsuario = null;

        try {
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);
            SearchControls ctls = new SearchControls();
            // Subtree scope lets the user entry sit at any depth below the base, not only directly
            // under it.
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            if (log.isDebugEnabled()) {
                log.debug("Obtenemos el usuario " + userId + ", Modo acceso por filtro: " + ldapFilter + ", base: " + ldapUserRepository);
            }
            // Passing userId as a filter argument lets JNDI escape it into the {0} placeholder, so
            // characters such as * or ( in the id cannot change the filter's structure.
            NamingEnumeration<SearchResult> answer = ctx.search(ldapUserRepository, ldapFilter, new String[] { userId }, ctls);

            int numEntradasCoincidentes = 0;
            try {
                // Only the first result is read, so the count is 0 or 1. Any further matches are
                // discarded when the enumeration is closed.
                if (answer.hasMore()) {
                    SearchResult sr = answer.next();
                    Attributes attrsLDAP = sr.getAttributes();
                    datosUsuario = new HashMap<String, String>();
                    if (attrsLDAP != null) {
                        NamingEnumeration<?> ne = attrsLDAP.getAll();
                        while (ne.hasMoreElements()) {
                            Attribute attribute = (Attribute) ne.next();
                            NamingEnumeration<?> vals = attribute.getAll();
                            if (vals.hasMoreElements()) {
                                Object valor = vals.nextElement();
                                if (valor != null) {
                                    datosUsuario.put(attribute.getID(), valor.toString());
                                }
                            }
                        }
                    }
                    numEntradasCoincidentes++;
                }
            } catch (PartialResultException e) {
                // The provider can raise PartialResultException while following referrals. It is
                // ignored here, and whatever was counted before it stands, so a referral after
                // zero hits still ends as not found.
                log.info("Ignoramos PartialResultException");
            }
            // Closed before the count is examined, so the enumeration is released on the not-found
            // path too.
            answer.close();

            // No match becomes an LdapException around a NameNotFoundException. That is the same
            // cause type a missing entry gives in direct DN mode, so callers see one failure shape
            // in both modes.
            if (numEntradasCoincidentes == 0) {
                log.info("Usuario: " + userId + " no encontrado en LDAP. Modo acceso por filtro: " + ldapFilter + ", base: " + ldapUserRepository);
                throw new LdapException(new NameNotFoundException("[LDAP: error code 32 - No Such Object]"));

            } else if (numEntradasCoincidentes > 1) {
                if (log.isInfoEnabled()) {
                    log.info("Usuario: " + userId + " encontrado varias veces");
                }
            }

            if (numEntradasCoincidentes == 1 && log.isDebugEnabled()) {
                log.debug("Usuario: " + userId + " obtenido del LDAP");
            }
        } catch (NamingException e) {
            throw new LdapException(e.getMessage(), e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
        return datosUsuario;
    }

    /**
     * Changes userPassword by binding as the user with the current password. A wrong current
     * password therefore fails at the bind, before any change is made, and surfaces as
     * LdapException.
     */
    @Override
    public void modifyPassword(String userId, String password, String nuevaPassword) {

        DirContext ctx = null;
        String dn = null;
        try {
            // In filter mode the DN comes from an admin search. If that search fails, the result
            // is FrwkInternalRuntimeException and no user bind is attempted.
            if (ldapFilter != null) {
                dn = getDnUsuario(userId);
            } else {
                dn = getDnDirecto(userId);
                if (log.isDebugEnabled()) {
                    log.debug("Modificamos el password del usuario: " + dn + " en el LDAP");
                }
            }

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            // El usuario se valida a si mismo para cambiarse la password
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);

            ModificationItem[] mods = new ModificationItem[1];

            // The new password is sent as the given string value; this code does no hashing of its
            // own.
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userPassword", nuevaPassword));

            // Writes to the user's own entry under the user's own bind, so the directory's access
            // rules must let users write their own userPassword.
            ctx.modifyAttributes(dn, mods);

            if (log.isDebugEnabled()) {
                log.debug("Password modificada para el usuario: " + dn + " en el LDAP");
            }

        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }

    /**
     * Turns the outcome of validateUser into a LoginResult. Success gives LOGIN_OK, and for an
     * LdapException its wrapped cause is mapped by LoginHelper. A FrwkInternalRuntimeException
     * from a failed filter search is not caught here and propagates.
     */
    public Seguridad.LoginResult validarUsuario(String userId, String password) {
        try {
            validateUser(userId, password);
            return Seguridad.LoginResult.LOGIN_OK;
        } catch (LdapException e) {
            return LoginHelper.getLoginResult(e.getCause());
        }
    }

    /**
     * Checks the password by binding as the user. If the InitialDirContext is created, the
     * credentials are valid; a bind failure becomes LdapException. Nothing is read from the
     * directory.
     */
    @Override
    public void validateUser(String userId, String password) {
        DirContext ctx = null;
        try {
            // With simple authentication, an empty credential makes an unauthenticated bind, which
            // servers may accept without checking any password. A single space is sent instead, so
            // the server checks it like any other password.
            if ("".equals(password)) {
                password = " ";
                if (log.isInfoEnabled()) {
                    log.debug("Reemplazando password vacia por un espacio");
                }
            }

            String dn = null;
            if (ldapFilter != null) {
                dn = getDnUsuario(userId);
            } else {
                dn = getDnDirecto(userId);
                if (log.isDebugEnabled()) {
                    log.debug("Validando el password del usuario en modo acceso directo a DN: " + dn);
                }
            }

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            // El usuario se valida a si mismo con su password
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
            env.put(Context.REFERRAL, "follow");

            // Creating the context performs the bind, so reaching the next statement means the
            // password was accepted.
            ctx = new InitialDirContext(env);

            if (log.isDebugEnabled()) {
                log.debug("Password validada para el usuario: " + dn);
            }
        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }

    /**
     * Obtiene el dn de un userId componiendo el LoginAttribute, el userId
     * y, si esta informado, el repositorio de usuarios.
     * @param userId Usuario del que se obtiene el DN
     * 
     * @return String DN dado el userId
     */
    private String getDnDirecto(String userId) {
        // A null or blank base gives just the RDN, e.g. "uid=ana"; with base "ou=people,dc=ex" the
        // result is "uid=ana,ou=people,dc=ex". escapeValue keeps the DN well formed, so "a,b"
        // becomes "a\,b" instead of splitting into two RDNs.
        if (this.ldapUserRepository==null || this.ldapUserRepository.trim().equals("")) {
            return ldapLoginAttribute + Rdn.escapeValue(userId);
        } else {
            return ldapLoginAttribute + Rdn.escapeValue(userId) + "," + ldapUserRepository;
        }
    }

    /**
     * Obtiene el dn de un userId
     * A partir de una cuenta sin DN
     * la buscamos con el filtro y obtenemos su DN. Da excepcion si no existe
     * ninguna cuenta; si existen varias se toma la primera
     * @param userId Usuario del que se obtiene el DN
     * 
     * @return String DN dado el userId
     */
    private String getDnUsuario(String userId) {

        // Searches as the admin. Naming errors here are wrapped in FrwkInternalRuntimeException,
        // while a search with no match ends in LdapException.
        DirContext ctx = null;
        try {
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);
            SearchControls ctls = new SearchControls();
            // An empty attribute list asks the server to return no attributes, since only the
            // entry name is needed.
            ctls.setReturningAttributes(new String[] {});
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            if (log.isDebugEnabled()) {
                log.debug("Buscando dn del usuario: " + userId + ", Modo acceso por filtro: " + ldapFilter + ", base: " + ldapUserRepository);
            }
            NamingEnumeration<SearchResult> answer = ctx.search(ldapUserRepository, ldapFilter, new String[] { userId }, ctls);

            int numEntradasCoincidentes = 0;
            // Starts empty, and is only returned after a hit, since zero hits throw below.
            StringBuilder dn = new StringBuilder();

            try {
                if (answer.hasMore()) {
                    SearchResult sr = answer.next();
                    // getNameInNamespace gives the full DN, not the name relative to the search
                    // base, so callers can use it directly as a bind principal or target.
                    dn = new StringBuilder(sr.getNameInNamespace());
                    numEntradasCoincidentes++;
                }
            } catch (PartialResultException e) {
                if (log.isInfoEnabled()) {
                    log.info("Ignoramos PartialResultException");
                }
            }
            answer.close();

            if (numEntradasCoincidentes == 0) {
                // This exception is not a NamingException, so it bypasses the catch below and
                // reaches the caller as LdapException.
                throw new LdapException(new NameNotFoundException("[LDAP: error code 32 - No Such Object]"));
            } else if (numEntradasCoincidentes > 1) {
                if (log.isInfoEnabled()) {
                    log.info("Usuario: " + userId + " Encontrado varias veces");
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("Usuario: " + dn + " obtenido del LDAP");
            }
            return dn.toString();
        } catch (NamingException e) {
            throw new FrwkInternalRuntimeException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }

    /**
     * Creates the entry at the DN from getDnDirecto, even when ldapFilter is set, with each map
     * entry as a single-valued attribute. The map must carry the object classes and required
     * attributes the schema demands. An existing entry or a schema violation comes back as
     * LdapException.
     */
    @Override
    public void addUser(String userId, Map<String, String> datosUsuario) {

        DirContext ctx = null;
        try {
            String dn = getDnDirecto(userId);

            if (log.isDebugEnabled()) {
                log.debug("Introducimos el usuario: " + userId + " en el LDAP");
            }

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);

            ctx = new InitialDirContext(env);

            // Attribute IDs are compared ignoring case, so map keys that differ only in case
            // collapse into one attribute, and the later entry replaces the earlier one.
            Attributes attrs = new BasicAttributes(true /* ignore case */);
            // datosUsuario must not be null, since its entries are iterated directly.
            for (Map.Entry<String, String> entry : datosUsuario.entrySet()) {
                attrs.put(new BasicAttribute(entry.getKey(), entry.getValue()));
            }

            ctx.createSubcontext(dn, attrs);

            if (log.isDebugEnabled()) {
                log.debug("Usuario: " + userId + " introducido en el LDAP");
            }
        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }
    
    /**
     * Anade el usuario con el LoginAttribute indicado en la ruta dada
     * 
     * @param userId Usuario a utilizar como valor del LoginAttribute
     * @param ruta Ruta que se antepone al repositorio de usuarios
     * @param datosUsuario atributos del usuario a crear
     */
    public void addUser(String userId, String ruta, Map<String, String> datosUsuario) {

        DirContext ctx = null;
        try {
            // ruta is inserted verbatim between the RDN and the base, so it must end with a comma:
            // ruta "ou=sales," gives "uid=ana,ou=sales,ou=people,dc=ex". Unlike userId, it is not
            // escaped, and a blank base gets no special handling here.
            String dn = ldapLoginAttribute + Rdn.escapeValue(userId) + "," + ruta + ldapUserRepository;

            if (log.isDebugEnabled()) {
                log.debug("Introducimos el usuario: " + dn + " en el LDAP");
            }

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);

            Attributes attrs = new BasicAttributes(true /* ignore case */);
            for (Map.Entry<String, String> entry : datosUsuario.entrySet()) {
                attrs.put(new BasicAttribute(entry.getKey(), entry.getValue()));
            }

            ctx.createSubcontext(dn, attrs);

            if (log.isDebugEnabled()) {
                log.debug("Usuario: " + userId + " introducido en el LDAP");
            }
        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }


    /**
     * Deletes the user's entry, finding its DN by filter search or by direct composition.
     */
    @Override
    public void removeUser(String userId) {
        DirContext ctx = null;
        try {
            String dn = null;
            if (ldapFilter != null) {
                dn = getDnUsuario(userId);
            } else {
                dn = getDnDirecto(userId);

                if (log.isDebugEnabled()) {
                    log.debug("Eliminamos el usuario: " + dn + " en el LDAP");
                }
            }

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);

            // Reading the attributes first makes a missing entry fail with NameNotFoundException,
            // wrapped in LdapException. The delete runs only when the entry came back with at
            // least one attribute. An entry that still has children cannot be deleted, and that
            // error is wrapped the same way.
            Attributes attrsLDAP = ctx.getAttributes(dn);
            if (attrsLDAP.size() != 0) {
                ctx.destroySubcontext(dn);
            }

            if (log.isDebugEnabled()) {
                log.debug("Usuario: " + dn + " eliminado en el LDAP");
            }
        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }

    /**
     * Replaces each attribute named in the map with the single given value. Attributes not in the
     * map are left as they are.
     */
    @Override
    public void modifyUser(String userId, Map<String, String> datosUsuario) {
        DirContext ctx = null;
        try {

            String dn = null;
            if (ldapFilter != null) {
                dn = getDnUsuario(userId);
            } else {
                dn = getDnDirecto(userId);
                if (log.isDebugEnabled()) {
                    log.debug("Modificamos el usuario: " + dn + " en el LDAP");
                }
            }

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapServer);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put("java.naming.ldap.version", "3");
            env.put(Context.SECURITY_PRINCIPAL, userAdmLDAP);
            env.put(Context.SECURITY_CREDENTIALS, passAdmLDAP);
            env.put(Context.REFERRAL, "follow");

            ctx = new InitialDirContext(env);

            Set<String> keys = datosUsuario.keySet();

            Attributes attrs = new BasicAttributes(true /* ignore case */);

            for (String strClave : keys) {
                // Every map value must be non-null, since toString is called on each one.
                attrs.put(new BasicAttribute(strClave, datosUsuario.get(strClave).toString()));
            }

            // All replacements go in one modify request, which LDAP applies as a whole or not at
            // all.
            ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, attrs);

            if (log.isDebugEnabled()) {
                log.debug("Usuario: " + dn + " modificado en el LDAP");
            }
        } catch (NamingException e) {
            throw new LdapException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e1) {
                    log.error("Error al cerrar la conexion", e1);
                }
            }
        }
    }

    /**
     * ---- Inyectados con Spring
     */

    public void setSeguridad(Seguridad seguridad) {
        this.seguridad = seguridad;
    }

    public void setJaasAlias(String jaasAlias) {
        this.jaasAlias = jaasAlias;
    }

    public void setLdapAdminDN(String ldapAdminDN) {
        this.ldapAdminDN = ldapAdminDN;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    public void setLdapUserRepository(String ldapUserRepository) {
        this.ldapUserRepository = ldapUserRepository;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    /**
     * A non-null filter switches getUser, validateUser, modifyPassword, removeUser and modifyUser
     * to search mode. Both addUser methods still compose DNs directly.
     */
    public void setLdapFilter(String ldapFilter) {
        this.ldapFilter = ldapFilter;
    }

    /*
     * Permite cambiar el LoginAttribute que por defecto es uid
     */
    public void setLdapLoginAttribute(String ldapLoginAttribute) {
        // Affects only the DNs built by concatenation in getDnDirecto and the addUser methods;
        // filter searches ignore it.
        this.ldapLoginAttribute = ldapLoginAttribute;
    }
    
    void setContext(Context context) {
        this.context = context;
    }
}

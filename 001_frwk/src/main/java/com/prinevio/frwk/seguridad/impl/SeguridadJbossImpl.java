/*
 * Looks up credentials in JNDI, where each alias is bound to a user::password string. Reads the
 * last login exception from the JBoss security context and turns it into a LoginResult through
 * LoginHelper.
 */
package com.prinevio.frwk.seguridad.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;

import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.security.SecurityContextAssociation;

public class SeguridadJbossImpl implements Seguridad {
	
	private static Log log = LogFactory.getLog(SeguridadJbossImpl.class);
	/**
	 * Created on first lookup and then reused. setContext lets code in the same package supply
	 * another Context.
	 */
	private Context context;
	
	/**
	 * Implementación propia del servicio de seguridad, la cual delega el funcionamiento en funcionalidades de servidor de aplicaciones
	 */
	public SeguridadJbossImpl() {
	}

	public DatosAutenticacionBasica getDatosAutenticacionBasica(String aliasJ2C) {
		return getDatosAutenticacionBasica(aliasJ2C, null);
	}
	
	public DatosAutenticacionBasica getDatosAutenticacionBasica(String alias, String sistema) {
		try{	
			log.debug("Accedemos a JNDI con alias: "+alias);
			if (context==null) {
	        	context = new InitialContext();
	        }
			// La entrada JNDI tiene la forma usuario::password
			String userandpass = (String) context.lookup(alias);
			// Each ':' acts as a delimiter, so "ana::x1" gives "ana" and "x1". Only
			// NamingException is wrapped; other failures, such as too few tokens, propagate
			// unchanged.
			StringTokenizer stringTokenizer = new StringTokenizer(userandpass, "::");
			String user = stringTokenizer.nextToken();
			String password = stringTokenizer.nextToken();
			return new DatosAutenticacionBasica(user, password);
		}catch (NamingException e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}

	void setContext(Context context) {
		this.context = context;
	}

	public LoginResult getLoginResult(){
	
		Throwable t=null;
		// The exception, if any, is read from the context info stored under this key. With none
		// recorded, the login counts as LOGIN_OK.
		t=(Throwable)SecurityContextAssociation.getContextInfo("org.jboss.security.exception");
		if (t==null)
		{
			return LoginResult.LOGIN_OK;
		}
		else
		{
			return LoginHelper.getLoginResult(t);
		}
	}
}

package com.prinevio.frwk.ldap;

/**
 * Clase para gestionar las excepciones en el acceso a LDAP.
 */

public class LdapException extends RuntimeException{

	/** Tipos de Error relacionados con el Login del usuario */
	static final public int LOGIN_PASSWORD_LOCKED=2;
	static final public int LOGIN_PASSWORD_EXPIRED=3;
	static final public int LOGIN_PASSWORD_MUST_CHANGE=4;
	static final public int LOGIN_PASSWORD_GRACE=5;
	static final public int LOGIN_INVALID_CREDENTIALS=6;
	static final public int LOGIN_EXCEED=7;
	static final public int LOGIN_NO_USER=8;
	static final public int PWD_INACTIVATED=12;
	static final public int PWD_INVALID_SYNTAX=13;
	static final public int PWD_IN_HISTORY=14;
	static final public int PWD_TRIVIAL=15;
	static final public int PWD_EXCEED=16;

	/** Errores de Syntax */
    static final public int PWD_POLITIC_NO_VALID=31;
    static final public int PWD_NULL=32;
    static final public int PWD_MIN=33;
    static final public int PWD_MAX=34;
    static final public int PWD_MORE_NUM=35;
    static final public int PWD_MORE_CAR=36;
    static final public int PWD_MORE_SYM=37;
    static final public int PWD_MORE_DIG=38;
    static final public int PWD_NO_CAR=39;
    static final public int PWD_MORE_LET=40;
    static final public int PWD_SYMBOL=41;

    /** Errores de Generales */
    static final public int GEN_NO_USER=50;

	/**
	 * Keep this constant so serialized instances stay compatible when fields change.
	 */
	private static final long serialVersionUID = 5180350083320598105L;
	
	/** Tipo de Error */
	private int causa;

	/**
	 * Constructor de Excepción
	 * @param message Mensaje del error
	 * @param root Error inicial
	 */
	public LdapException(String message,Exception root) {
		super(message,root);		
		// parseException is final, so calling it from the constructor cannot run subclass code on
		// a half-built object.
		causa=parseException(root);	
	}

	/**
	 * Constructor de Excepción
	 * @param root Error inicial
	 */
	public LdapException(Exception root) {
		super(root);		
		causa=parseException(root);
	}

	/**
	 * Obtiene el error
	 * @return int
	 */
	public int getCausa() {
		return causa;
	}

	/**
	 * Obtiene el tipo de error a partir del mensaje de la excepción.
	 * @param ne excepción a analizar
	 * @return int --> valor que indica el error, LOGIN_OK si no se reconoce ninguno
	 */
	public final int parseException(Exception ne){
		// A null root or a null message yields LOGIN_OK, which here means that no cause was
		// recognised, not success. Matching is on the lowercased message, so case does not matter.
		String desc = null;
		if ( ne != null && ne.getMessage()!=null )
			desc = ne.getMessage().toLowerCase();
		// The first match wins, so specific texts must stay above generic ones: "account
		// inactivated" returns LOGIN_PASSWORD_LOCKED before the later "inactivated" check is
		// reached, and "exceed password retry" returns LOGIN_EXCEED before "exceed".
		if(desc!=null){
			// Bloqueo
			if(desc.indexOf("locked")!=-1) return LOGIN_PASSWORD_LOCKED;
			else if(desc.indexOf("account inactivated")!=-1 || desc.indexOf("data 533")!=-1) return LOGIN_PASSWORD_LOCKED;
			// Expirada
			else if(desc.indexOf("expired")!=-1 || desc.indexOf("data 701")!=-1 || desc.indexOf("data 532")!=-1) return LOGIN_PASSWORD_EXPIRED;
			else if(desc.indexOf("grace")!=-1) return LOGIN_PASSWORD_GRACE;
			// Cambio password
			else if(desc.indexOf("must change")!=-1 || desc.indexOf("data 773")!=-1) return LOGIN_PASSWORD_MUST_CHANGE;
			// Debe cambiar
			else if(desc.indexOf("debe cambiar")!=-1) return LOGIN_PASSWORD_MUST_CHANGE;
			else if(desc.indexOf("invalid credentials")!=-1 || desc.indexOf("data 52e")!=-1) return LOGIN_INVALID_CREDENTIALS;
			// No usuario
			else if(desc.indexOf("no user")!=-1) return LOGIN_NO_USER;
			// Todos los campos son requeridos
			else if(desc.indexOf("is empty")!=-1) return LOGIN_INVALID_CREDENTIALS;
			else if(desc.indexOf("exceed password retry")!=-1 || desc.indexOf("data 775")!=-1) return LOGIN_EXCEED;
			// No existe el objeto
			else if(desc.indexOf("no such object")!=-1 || desc.indexOf("no_object")!=-1 || desc.indexOf("data 525")!=-1) return GEN_NO_USER;
			// Modificación Password
			else if(desc.indexOf("exceed")!=-1) return PWD_EXCEED;
			else if(desc.indexOf("inactivated")!=-1) return PWD_INACTIVATED;
			else if(desc.indexOf("invalid password syntax")!=-1) return PWD_INVALID_SYNTAX;
			else if(desc.indexOf("in history")!=-1) return PWD_IN_HISTORY;
			else if(desc.indexOf("failed triviality check")!=-1) return PWD_TRIVIAL;
			// Errores de sintaxis de la política de contraseñas
			else if(desc.indexOf("epv001")!=-1) return PWD_POLITIC_NO_VALID;
			else if(desc.indexOf("epv002")!=-1) return PWD_NULL;
			else if(desc.indexOf("epv003")!=-1) return PWD_MIN;
			else if(desc.indexOf("epv004")!=-1) return PWD_MAX;
			else if(desc.indexOf("epv005")!=-1) return PWD_MORE_NUM;
			else if(desc.indexOf("epv006")!=-1) return PWD_MORE_CAR;
			else if(desc.indexOf("epv007")!=-1) return PWD_MORE_SYM;
			else if(desc.indexOf("epv008")!=-1) return PWD_MORE_DIG;
			else if(desc.indexOf("epv009")!=-1) return PWD_NO_CAR;
			else if(desc.indexOf("epv010")!=-1) return PWD_MORE_LET;
		    else if(desc.indexOf("epv011")!=-1) return PWD_SYMBOL;
		}
		// An unmatched message also ends here, so callers cannot tell an unknown error from an
		// absent message.
		return Ldap.LOGIN_OK;
	}

}

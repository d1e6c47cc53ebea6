/*
 * Maps a login exception to a Seguridad.LoginResult by searching its lowercased message for known
 * substrings. The WebSphere and JBoss implementations call it with the exception their server
 * recorded.
 */
package com.prinevio.frwk.seguridad.impl;

import com.prinevio.frwk.seguridad.Seguridad;

public class LoginHelper {

	public LoginHelper() {
		super();
	}
	
	/**
	 * Devuelve el estado de un login dependiendo del contenido del mensaje asociado a
	 * la excepción devuelta. La captura de la excepción y la llamada al método
	 * se realiza fuera de la clase.
	 * @param t excepción producida en el login
	 * @return estado del login
	 */
	public static Seguridad.LoginResult getLoginResult(Throwable t){
		  Seguridad.LoginResult myResult;
		  // Starts empty, so a null throwable or null message matches nothing and yields
		  // LOGIN_ERROR.
		  String inspectStr = "";
		  
		  if (t!=null && t.getMessage()!=null) 
			  inspectStr = t.getMessage().toLowerCase();

		  // Checks run in order and the first match wins. The message "Account locked, must change
		  // password" contains "locked" and gives LOGIN_PASSWORD_LOCKED, not
		  // LOGIN_PASSWORD_MUST_CHANGE. Matching ignores case because the message was lowercased.
		  if (inspectStr.indexOf("locked")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_PASSWORD_LOCKED;
		  } else if (inspectStr.indexOf("account inactivated")!=-1 || 
			  inspectStr.indexOf("data 533")!=-1){
			  myResult = Seguridad.LoginResult.LOGIN_PASSWORD_LOCKED;
		  } else if (inspectStr.indexOf("expired")!=-1 ||
			  inspectStr.indexOf("data 701")!=-1 ||
			  inspectStr.indexOf("data 532")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_PASSWORD_LOCKED;
		  } else if (inspectStr.indexOf("grace")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_PASSWORD_MUST_CHANGE;
		  } else if (inspectStr.indexOf("must change")!=-1 ||
			  inspectStr.indexOf("data 773")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_PASSWORD_MUST_CHANGE;
		  }  else if (inspectStr.indexOf("debe cambiar")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_PASSWORD_MUST_CHANGE;
		  } else if (inspectStr.indexOf("invalid credentials")!=-1 ||
			  inspectStr.indexOf("data 52e")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_INVALID_CREDENTIALS;
		  } else if (inspectStr.indexOf("no such object")!=-1 || 
			  inspectStr.indexOf("no_object")!=-1 || 
			  inspectStr.indexOf("data 525")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_INVALID_CREDENTIALS;
		  } else if (inspectStr.indexOf("no user")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_INVALID_CREDENTIALS;
		  } else if (inspectStr.indexOf("is empty")!=-1) {
			  myResult = Seguridad.LoginResult.LOGIN_INVALID_CREDENTIALS;
		  } else if (inspectStr.indexOf("exceed password retry")!=-1 || 
			  inspectStr.indexOf("data 775")!=-1 ) {
			  // Reached only when no earlier substring matched, so a message with both "exceed
			  // password retry" and "locked" gives LOGIN_PASSWORD_LOCKED.
			  myResult = Seguridad.LoginResult.LOGIN_EXCEED;
		  } else {
			  // A message with none of the listed substrings falls through to LOGIN_ERROR.
			  myResult = Seguridad.LoginResult.LOGIN_ERROR;
		  }

		  return myResult;
	}
}

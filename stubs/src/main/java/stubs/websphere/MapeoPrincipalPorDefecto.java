/*
 * Stand-in del módulo de login DefaultPrincipalMapping de WebSphere Application Server traditional con sus datos de
 * autenticación J2C. Pide el alias con un NameCallback y deja en el Subject una PasswordCredential con el usuario y
 * la password del alias, leídos del fichero de la opción "datos" (líneas alias=usuario::password).
 */
package stubs.websphere;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class MapeoPrincipalPorDefecto implements LoginModule {

	private Subject subject;
	private CallbackHandler callbackHandler;
	private String datos;
	private PasswordCredential credencial;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.datos = (String) options.get("datos");
	}

	public boolean login() throws LoginException {
		NameCallback alias = new NameCallback("com.ibm.mapping.authDataAlias");
		Properties j2c = new Properties();
		try (InputStream is = new FileInputStream(datos)) {
			callbackHandler.handle(new Callback[] { alias });
			j2c.load(is);
		} catch (IOException | javax.security.auth.callback.UnsupportedCallbackException e) {
			throw (LoginException) new LoginException(e.getMessage()).initCause(e);
		}
		String valor = j2c.getProperty(String.valueOf(alias.getName()));
		if (valor == null || valor.indexOf("::") == -1) {
			throw new LoginException("No existen datos de autenticacion J2C para el alias " + alias.getName());
		}
		credencial = new PasswordCredential(valor.substring(0, valor.indexOf("::")), valor.substring(valor.indexOf("::") + 2).toCharArray());
		return true;
	}

	public boolean commit() {
		subject.getPrivateCredentials().add(credencial);
		return true;
	}

	public boolean abort() {
		credencial = null;
		return true;
	}

	public boolean logout() {
		subject.getPrivateCredentials().remove(credencial);
		return true;
	}
}

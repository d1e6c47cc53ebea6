package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.testeo.ExtendedTester;

import javax.mail.Session;
import javax.mail.Transport;

/**
 * Implementación específica para tester de email.
 *
 */
public class TesterEmail implements ExtendedTester{

	private String info;
	private Session session;
	
	public String getResourceInfo() {
		return info;
	}

	public void test() throws Exception {
		// info is set before connecting, so it describes the session even when connect throws.
		info = "Test de conexión a email: " + session.getProperties();
		Transport transport = session.getTransport("smtp");
		// The test only opens and closes an SMTP connection; no message is sent.
		transport.connect();
		transport.close();
	}

	/**
	 * @return the session
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(Session session) {
		this.session = session;
	}	
	
}

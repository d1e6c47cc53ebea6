/*
 * Checks an HTTP resource by opening a connection to url with a 3000 ms connect timeout and a 5000
 * ms read timeout. Only connect() is called, and no response is read. info records the target URL
 * before the attempt.
 */
package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.testeo.ExtendedTester;

import java.net.URL;
import java.net.URLConnection;

/**
 * Tester http.
 *
 */
public class TesterHttp implements ExtendedTester{

	private String info;
	private URL url;
	
	public String getResourceInfo() {
		return info;
	}

	public void test() throws Exception {
		info = "Test de conexión a Url: " + url;
		URLConnection myURLConnection = url.openConnection();
		myURLConnection.setConnectTimeout(3000);
		myURLConnection.setReadTimeout(5000);
		myURLConnection.connect();
	}

	/**
	 * @return the url
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(URL url) {
		this.url = url;
	}
}

package com.prinevio.frwk.ejb;

import com.prinevio.frwk.proxy.ServicioPruebaImpl;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.Message;

/**
 * MDB de la aplicación de los tests: guarda el contexto del dispatcher con el que recibe cada mensaje
 */
public class MdbPrueba extends FrwkMDBPortDispatcher {

	/**
	 * Static and unbounded so the test can wait, with a timeout, for what the container-driven
	 * listener received.
	 */
	public static final BlockingQueue<Map<String, Object>> RECIBIDOS = new LinkedBlockingQueue<Map<String, Object>>();

	@Override
	public void onMessageEnDispatcher(Message jmsMessage) {
		// The map is built inside the dispatcher, so it holds the request id and trace of this
		// message.
		RECIBIDOS.add(new ServicioPruebaImpl().contexto());
	}
}

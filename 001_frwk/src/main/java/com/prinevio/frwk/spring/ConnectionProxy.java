package com.prinevio.frwk.spring;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * Proxy de una conexión de base de datos que delega todas las llamadas en la conexión real
 */
public class ConnectionProxy implements InvocationHandler {

	private Connection connection;

	private ConnectionProxy(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Crea el proxy de la conexión
	 * 
	 * @param connection conexión real
	 * @return Connection
	 */
	public static Connection newInstance(Connection connection) {
		return (Connection) Proxy.newProxyInstance(ConnectionProxy.class.getClassLoader(), new Class[] { Connection.class },
				new ConnectionProxy(connection));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(connection, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
}

package com.prinevio.frwk.dispatcher;

public interface FrwkDispatcher {
	/**
	 * Se invoca al entrar y al final en un dispatcher.
	 */
	public abstract DispatcherCapa getDispatcherCapa();	
}

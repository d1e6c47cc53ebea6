package com.prinevio.frwk.entorno.impl;

/**
 * 
 * EntornoWasImpl
 * Implementacion del interface Entorno para WebSphere
 * 
 *
 */
public class EntornoWasImpl extends  EntornoImpl {}

/*
 * Hands out registry handlers through a static accessor that sets the shared initialized flag on
 * first use. The static vector and configuration are held here, but only the flag is read when a
 * handler is produced.
 */
package com.pelrivan.goxmltransform.integration.client;

import java.util.Vector;

public class RegistryHandlerThreadPool  {

	static Vector aRegistryHandlerThreadPool = new Vector();
	static IntegrationConfiguration aConfig;
	static boolean isInititialized = false;

	public static void createRegistryHandlerThreads() {
		isInititialized = true;
	}

	/**
	 * Synchronized so concurrent first calls set the flag once; the recursion runs at most one
	 * extra level. Each call returns a fresh handler with no URL until initialize is called on it.
	 */
	static synchronized RegistryHandler getARegistryHandler() {
		
		RegistryHandler aRegistryHandler = null;

		if (isInititialized) {
			if (!aRegistryHandlerThreadPool.isEmpty()) {
				
			}
			
			aRegistryHandler = new RegistryHandler();
									
		} else {			
			
			createRegistryHandlerThreads();
			
			return getARegistryHandler();
		}

		return aRegistryHandler;
	}

	private Vector getARegistryHandlerThreadPool() {
		return aRegistryHandlerThreadPool;
	}
 }

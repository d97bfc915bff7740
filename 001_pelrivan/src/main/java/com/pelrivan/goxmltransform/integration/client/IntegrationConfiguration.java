package com.pelrivan.goxmltransform.integration.client;

/**
 * Configuration holding the registry servlet URL
 */
public class IntegrationConfiguration {

	/** Registry servlet URL */
	private String registryUrl;

	/**
	 * This form leaves the servlet URL null.
	 */
	public IntegrationConfiguration() {
	} 


	public IntegrationConfiguration(final String aRegistryUrl) {
		registryUrl = aRegistryUrl;

	}
	
	public String getServletURL() {

		return registryUrl;

	}

}

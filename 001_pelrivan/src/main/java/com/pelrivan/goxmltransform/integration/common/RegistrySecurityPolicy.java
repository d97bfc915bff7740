/*
 * Holds the caller's component name and credentials with no setters. RegistryQueryAssembler reads
 * the component name to choose the request method, and ContentRequestBuilder passes it as the
 * first envelope argument.
 */
package com.pelrivan.goxmltransform.integration.common;

public class RegistrySecurityPolicy{
	private String username;
	private String password;
	private String callingComponentName;
	
/**
 * @param aCallingComponentName
 * @param aUsername
 */
	public RegistrySecurityPolicy( String aCallingComponentName, String aUsername){
		username = aUsername;
		callingComponentName= aCallingComponentName;
	}
/**
 * @param aCallingComponentName
 * @param aUsername
 * @param aPassword
 */
	public RegistrySecurityPolicy( String aCallingComponentName, String aUsername, String aPassword){
		username = aUsername;
		password = aPassword;
		callingComponentName= aCallingComponentName;
	}
	public String getCallingComponentName() {
		return callingComponentName;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

}

/*
 * Declares the checked exception that Configuration.get may throw, carrying a message.
 */
package com.pelrivan.util;

public class ConfigurationValueException extends Exception
{
	public ConfigurationValueException( String msg )
	{
		super( msg );
	}
}

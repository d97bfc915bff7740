package com.pelrivan.util;

/**
 * Keyed settings store. get declares the checked ConfigurationValueException, which callers must
 * handle.
 */
public interface Configuration
{
	/**
	 * Method add.
	 * @param key
	 * @param property
	 * @return boolean
	 */
	public boolean add( String key, Object property );
	
	/**
	 * Method set.
	 * @param key
	 * @param property
	 */
	public void set( String key, Object property );
	
	/**
	 * Method get.
	 * @param key
	 * @return Object
	 * @throws ConfigurationValueException
	 */
	public Object get( String key ) throws ConfigurationValueException;

	/**
	 * Allows Configuration set default entries.
	 * 
	 * @param defaults (Hashmap) Hashmap
	 */
	public void setDefaults( java.util.HashMap defaults )
	;
}

package com.pelrivan.goxmltransform.engine.functions;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;

public class Argument
{
	public String Name;
        
	public String Value;
        
	public Class Type;


	public static final Class STRING = String.class;

	public static final Class INTEGER = Integer.class;

	public static final Class FLOAT = Float.class;

	public static final Class DOUBLE = Double.class;

	public static final Class LONG = Long.class;

	public static final Class BIGINT = BigInteger.class;

	public static final Class BIGDEC = BigDecimal.class;

	/**
	 * Builds the value through Type's public single-String constructor. For INTEGER with Value
	 * "42", this gives Integer 42. Reflection failures propagate to the caller. A null Value (a
	 * field without a value) stays null, so the functions' own null rules apply.
	 */
	public Object getValueInstance() throws Exception {
	 			 	if (Value == null) return null;
	 			 	Constructor c = 
					 		Type.getConstructor(String.class);
	 			 	return c.newInstance(Value);
	 }

}

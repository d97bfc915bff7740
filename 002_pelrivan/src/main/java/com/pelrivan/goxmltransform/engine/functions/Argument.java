package com.pelrivan.goxmltransform.engine.functions;

import java.lang.reflect.Constructor;

public class Argument
{
	public String Name;
        
	public String Value;
        
	public Class Type;


	/**
	 * Static initializers run in textual order, so these constants load their classes while the
	 * cache fields below are still null and then fill them. An initializer added to those fields
	 * would run later and overwrite the cached value.
	 */
	public static final Class STRING = ( Argument.stringClass != null ) ? Argument.stringClass : ( Argument.stringClass = loadClass( "java.lang.String" ) );

	public static final Class INTEGER = ( Argument.integerClass != null ) ? Argument.integerClass : (Argument.integerClass = loadClass( "java.lang.Integer" ));

	public static final Class FLOAT = ( Argument.floatClass != null ) ? Argument.floatClass : (Argument.floatClass = loadClass( "java.lang.Float" ));

	public static final Class DOUBLE = ( Argument.doubleClass != null ) ? Argument.doubleClass : (Argument.doubleClass = loadClass( "java.lang.Double" ));

	public static final Class LONG = (Argument.longClass != null ) ? Argument.longClass : (Argument.longClass = loadClass( "java.lang.Long" ));

	public static final Class BIGINT = ( Argument.bigIntegerClass != null ) ? Argument.bigIntegerClass : ( Argument.bigIntegerClass = loadClass( "java.math.BigInteger" ) );

	public static final Class BIGDEC = ( Argument.bigDecimalClass != null ) ? Argument.bigDecimalClass : ( Argument.bigDecimalClass = loadClass( "java.math.BigDecimal" ) );

	/**
	 * Builds the value through Type's public single-String constructor. For INTEGER with Value
	 * "42", this gives Integer 42. Reflection failures propagate to the caller. A null Value (a
	 * field without a value) stays null, so the functions' own null rules apply.
	 */
	public Object getValueInstance() throws Exception {
	 			 	if (Value == null) return null;
	 			 	Constructor c = 
					 		Type.getConstructor(stringClass != null ? stringClass : (stringClass = loadClass ("java.lang.String")));
	 			 	return c.newInstance(Value);
	 }
	 
	 static Class stringClass;

	 static Class integerClass;

	 static Class floatClass;

	 static Class doubleClass;

	 static Class longClass;

	 static Class bigIntegerClass;

	 static Class bigDecimalClass;

    /**
     * Loads the named class.
     * @param className name of the class to load
     * @return the loaded Class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

package com.pelrivan.goxmltransform.engine;

import java.util.Iterator;
import java.util.Vector;

/**
 * MapFunction is a class used internally by the mapping engine for parsing the funtion references
 * in mapping rules.  Applications should not need to use this class.
 *
 */
public class MapFunction {
    private String strFunctionName = null;
    private Vector vArguments = new Vector();

    /**
     * Add an Object to the list of arguments.
     *
     * @param oNewArg The object to add.
     */
    public synchronized void addArgument( Object oNewArg ) {
        // Arguments keep their insertion order, and toString prints them in that order.
        vArguments.add( oNewArg );
    }

    /**
     * Evaluate the function with its arguments. Currently always returns null.
     *
     * @return Object The result of evaluating the function with arguments.
     */
    public Object evaluate() {
        // The result is always null. No argument is read.
        return null;
    }

    /**
     * Get the name of the function.
     *
     * @return String The name of the function.
     */
    public String getFunctionName() {
        return strFunctionName;
    }

    /**
     * Set the name of the function.
     *
     * @param newStrFunctionName the name of the function.
     */
    public void setFunctionName( String newStrFunctionName ) {
        strFunctionName = newStrFunctionName;
    }

    /**
     * Get the map function represented as a string.  This method properly displays
     * functions for use in mapping rules.  For example myFunction(arg1, arg2).
     *
     * @return String The function in a properly formatted String form.
     */
    public String toString() {
        // For the name "f" and the arguments "a" and "b", this returns "f(a, b)". With no
        // arguments it returns "f()". Every argument must be a String, or the cast fails.
        String strToPrint = strFunctionName;
        strToPrint += "(";

        if ( vArguments.size() > 0 ) {
            for ( Iterator iArgs = vArguments.iterator(); iArgs.hasNext(); ) {
                strToPrint += (String) iArgs.next();
                strToPrint += ", ";
            }
            // chop the last ", "
            strToPrint = strToPrint.substring( 0, strToPrint.length() - 2 );
        }

        strToPrint += ")";
        return strToPrint;
    }
}

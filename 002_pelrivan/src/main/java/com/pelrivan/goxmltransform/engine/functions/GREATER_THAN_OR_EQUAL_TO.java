/*
 * Compares like GREATER_THAN but inclusively: as floats when both arguments parse, with
 * String.compareTo otherwise, and "false" for a null argument. The result is a "true" or "false"
 * string.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class GREATER_THAN_OR_EQUAL_TO
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public GREATER_THAN_OR_EQUAL_TO()
    {
        setName("GREATER_THAN_OR_EQUAL_TO");
        setDescription("Return one >= two.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String one = (String) getFunctionContext().getArgument(0).getValueInstance();
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();

        if ((one == null) || (two == null)) { return (new Boolean(false)).toString(); }
        try
        {
            // Numeric equality counts here, so "2" and "2.0" give "true", whereas the string
            // fallback would rank "2" below "2.0".
            return (new Boolean(new Float(one).floatValue() >= new Float(two).floatValue())).toString();
        }
        catch (NumberFormatException nfe)
        {
            return (new Boolean(one.compareTo(two) >= 0)).toString();

        }
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        return String.class;
    }

}

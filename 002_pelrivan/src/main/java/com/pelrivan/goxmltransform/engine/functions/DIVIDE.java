/*
 * Divides the first string argument by the second as floats and returns the quotient as a string,
 * or "0.0" when either argument is not a number.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class DIVIDE
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public DIVIDE()
    {
        setName("DIVIDE");
        setDescription("Returns a string resulting from dividing arg one by arg two");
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
        try
        {
            Float floatOne = new Float(one);
            Float floatTwo = new Float(two);
            // Float division does not throw, so "7" over "2" gives "3.5", a nonzero value over
            // zero gives "Infinity" or "-Infinity", and zero over zero gives "NaN".
            Float answer = new Float(floatOne.floatValue() / floatTwo.floatValue());
            return answer.toString();
        }
        catch (NumberFormatException nfe)
        {
            return "0.0";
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

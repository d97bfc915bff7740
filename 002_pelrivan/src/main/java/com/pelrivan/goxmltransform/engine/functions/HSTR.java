/*
 * Converts a decimal integer string to uppercase hexadecimal, and returns the input unchanged
 * after logging when it is not an int.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class HSTR
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public HSTR()
    {
        setName("HSTR");
        setDescription("Get HEX value from an int and return it as a String.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String number_str = (String) getFunctionContext().getArgument(0).getValueInstance();
        int number;
        try
        {
            // Values outside the int range also fail here and take the logged fallback.
            number = Integer.parseInt(number_str);
        }
        catch (NumberFormatException nfe)
        {
            Xchg.log.log(2, new String[]
                    {
                            "Number Format Error"
                    }, "transform.msg.loadFunctionError");
            return number_str;
        }

        // Negative numbers print as 32-bit two's complement, so "255" gives "FF" but "-1" gives
        // "FFFFFFFF".
        return Integer.toHexString(number).toUpperCase();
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

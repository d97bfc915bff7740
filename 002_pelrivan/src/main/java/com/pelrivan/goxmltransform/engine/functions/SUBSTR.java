/*
 * Template function SUBSTR reads item, start and length as strings and leaves their parsing to
 * CommonFuncs.substr. MID inherits this execute unchanged.
 */
package com.pelrivan.goxmltransform.engine.functions;

/**
 * SUBSTR
 * <P>Description : Returns length characters of item from 1-based position start.</P>
 * @see CommonFuncs#substr
 */
public class SUBSTR
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public SUBSTR()
    {
        setName("SUBSTR");
        setDescription("Returns length characters of item from 1-based position start.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String item = (String) getFunctionContext().getArgument(0).getValueInstance();
        // start is 1-based, so item "abcdef" with start "2" and length "3" gives "bcd".
        String str_start = (String) getFunctionContext().getArgument(1).getValueInstance();
        String str_length = (String) getFunctionContext().getArgument(2).getValueInstance();
        // Exactly three arguments are read; any extra ones are ignored, and all three must be
        // Strings or the cast fails.
        return CommonFuncs.substr(item, str_start, str_length);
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

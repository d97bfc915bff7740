/*
 * Template function STR formats a number held as text using a decimal format pattern, through
 * CommonFuncs.val. Both the number and the pattern arrive as strings.
 */
package com.pelrivan.goxmltransform.engine.functions;

/**
 * STR
 * <P>Description : Formats str_number with the decimal format pattern fmtString.</P>
 * @see CommonFuncs#val
 */
public class STR
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public STR()
    {
        setName("STR");
        setDescription("Formats str_number with the decimal format pattern fmtString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str_number = (String) getFunctionContext().getArgument(0).getValueInstance();
        String fmtString = (String) getFunctionContext().getArgument(1).getValueInstance();
        // The number comes first and the pattern second; swapping them in a template passes the
        // pattern as the number.
        return CommonFuncs.val(str_number, fmtString);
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

/*
 * Template function RTRIM removes trailing white space from argument 0 through XchgFuncs.RTRIM.
 * For example, "  ab  " becomes "  ab", and leading spaces are kept.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * RTRIM
 * <P>Description : Removes trailing white space from str.</P>
 * @see XchgFuncs#RTRIM
 */
public class RTRIM
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public RTRIM()
    {
        setName("RTRIM");
        setDescription("Removes trailing white space from str.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        // Only argument 0 is read, and it must be a String.
        return new XchgFuncs().RTRIM(str);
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

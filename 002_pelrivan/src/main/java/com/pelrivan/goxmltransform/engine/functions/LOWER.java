/*
 * Template function LOWER converts its one string argument to lower case through XchgFuncs.LOWER;
 * for example, "AbC" becomes "abc".
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * LOWER
 * <P>Description : Converts str to lower case.</P>
 * @see XchgFuncs#LOWER
 */
public class LOWER
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public LOWER()
    {
        setName("LOWER");
        setDescription("Converts str to lower case.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Only argument 0 is read, and it must be a String.
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        return new XchgFuncs().LOWER(str);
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

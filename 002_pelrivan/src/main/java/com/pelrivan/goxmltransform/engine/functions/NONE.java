/*
 * Template function NONE returns XchgFuncs.NONE and reads no arguments, so it never touches its
 * FunctionContext.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * NONE
 * <P>Description : Returns no output, same as NULL.</P>
 * @see XchgFuncs#NONE
 */
public class NONE
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public NONE()
    {
        setName("NONE");
        setDescription("Returns no output, same as NULL.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // null leaves the destination field without a value, so the rule writes nothing.
        return new XchgFuncs().NONE();
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // Declared String even though the value returned is null.
        return String.class;
    }

}

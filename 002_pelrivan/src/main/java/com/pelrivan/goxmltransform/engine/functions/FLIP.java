/*
 * Template function FLIP reverses its one string argument through XchgFuncs.FLIP; for example,
 * "abc" becomes "cba".
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * FLIP
 * <P>Description : Returns str in reverse order.</P>
 * @see XchgFuncs#FLIP
 */
public class FLIP
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public FLIP()
    {
        setName("FLIP");
        setDescription("Returns str in reverse order.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Only argument 0 is read, and any extra arguments are ignored.
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        return new XchgFuncs().FLIP(str);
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

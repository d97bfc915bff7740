/*
 * Template function LEN trims argument 0 and returns its length, boxed. For example, "  ab " gives
 * 2, because the surrounding spaces are not counted.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * LEN
 * <P>Description : Returns the length of the trimmed str.</P>
 * @see XchgFuncs#LEN
 */
public class LEN
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public LEN()
    {
        setName("LEN");
        setDescription("Returns the length of the trimmed str.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The trimming happens inside XchgFuncs.LEN, so the raw argument is passed unchanged.
        return new Integer(new XchgFuncs().LEN(str));
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        return Integer.class;
    }

}

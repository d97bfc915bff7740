/*
 * Template function NULL returns the static XchgFuncs.NULL without reading any arguments. Unlike
 * NONE, it needs no XchgFuncs instance.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * NULL
 * <P>Description : Returns a null output, i.e., no output.</P>
 * @see XchgFuncs#NULL
 */
public class NULL
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public NULL()
    {
        setName("NULL");
        setDescription("Returns a null output, i.e., no output.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // null leaves the destination field without a value, so the rule writes nothing.
        return XchgFuncs.NULL();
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

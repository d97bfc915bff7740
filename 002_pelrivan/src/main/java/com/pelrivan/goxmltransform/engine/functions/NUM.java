/*
 * Template function NUM reads argument 0 as an integer string, converts it with XchgFuncs.NUM and
 * boxes the int; for example, "42" gives 42.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * NUM
 * <P>Description : Returns the int value of integerStr.</P>
 * @see XchgFuncs#NUM
 */
public class NUM
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public NUM()
    {
        setName("NUM");
        setDescription("Returns the int value of integerStr.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String integerStr = (String) getFunctionContext().getArgument(0).getValueInstance();
        // Boxed because execute returns Object, which matches Integer in getReturnType.
        return new Integer(new XchgFuncs().NUM(integerStr));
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

/*
 * Template function HVAL converts the hex string in argument 0 to an int with XchgFuncs.HVAL and
 * boxes it; for example, "1F" gives 31.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * HVAL
 * <P>Description : Get int value of a HEX string.</P>
 * @see XchgFuncs#HVAL
 */
public class HVAL
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public HVAL()
    {
        setName("HVAL");
        setDescription("Get int value of a HEX string.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String hexStr = (String) getFunctionContext().getArgument(0).getValueInstance();
        // Boxed because execute returns Object, which matches Integer in getReturnType.
        return new Integer(new XchgFuncs().HVAL(hexStr));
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

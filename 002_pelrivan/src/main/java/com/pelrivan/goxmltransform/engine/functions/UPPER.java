package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * UPPER
 * <P>Description : Converts str to upper case.</P>
 * @see XchgFuncs#UPPER
 */
public class UPPER
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public UPPER()
    {
        setName("UPPER");
        setDescription("Converts str to upper case.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        return new XchgFuncs().UPPER(str);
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

/*
 * Template function ERROR_STAT passes argument 0 to XchgFuncs.ERROR_STAT. According to its
 * description, the result is Y whatever str holds.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * ERROR_STAT
 * <P>Description : Returns the error status of str, always Y.</P>
 * @see XchgFuncs#ERROR_STAT
 */
public class ERROR_STAT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public ERROR_STAT()
    {
        setName("ERROR_STAT");
        setDescription("Returns the error status of str, always Y.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // The argument is still read and cast, so a non-string argument fails even though the
        // status does not depend on it.
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        return new XchgFuncs().ERROR_STAT(str);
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

/*
 * Template function EQUALS reads two string arguments and returns XchgFuncs.EQUALS applied to
 * them.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * EQUALS
 * <P>Description : Return one == two.</P>
 * @see XchgFuncs#EQUALS
 */
public class EQUALS
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public EQUALS()
    {
        setName("EQUALS");
        setDescription("Return one == two.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Only the first two arguments are read, and any further ones are ignored. Both must be
        // Strings or the cast fails.
        String one = (String) getFunctionContext().getArgument(0).getValueInstance();
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();
        return new XchgFuncs().EQUALS(one, two);
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // The result is declared as String rather than Boolean, so callers receive it as text.
        return String.class;
    }

}

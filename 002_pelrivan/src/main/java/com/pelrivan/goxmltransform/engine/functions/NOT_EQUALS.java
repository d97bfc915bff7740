/*
 * Template function NOT_EQUALS reads two string arguments and returns XchgFuncs.NOT_EQUALS applied
 * to them, the inverse of EQUALS.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * NOT_EQUALS
 * <P>Description : Return one != two.</P>
 * @see XchgFuncs#NOT_EQUALS
 */
public class NOT_EQUALS
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public NOT_EQUALS()
    {
        setName("NOT_EQUALS");
        setDescription("Return one != two.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Only the first two arguments are read and both must be Strings; any extra arguments are
        // ignored.
        String one = (String) getFunctionContext().getArgument(0).getValueInstance();
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();
        return new XchgFuncs().NOT_EQUALS(one, two);
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // The result is declared as String rather than Boolean, so it reaches the output as text.
        return String.class;
    }

}

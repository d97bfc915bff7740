/*
 * Template function PARENT returns XchgFuncs.PARENT and reads no arguments. It is registered so
 * the name is known, and it pairs with ENDPARENT, which marks the end of the same loop.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * PARENT
 * <P>Description : Marks the start of an output loop.</P>
 * @see XchgFuncs#PARENT
 */
public class PARENT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public PARENT()
    {
        setName("PARENT");
        setDescription("Marks the start of an output loop.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Table opens a block on a rule whose input starts with @PARENT and never evaluates it, so
        // this stays the placeholder XchgFuncs has: null.
        return new XchgFuncs().PARENT();
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // Declared String to match the other marker function, ENDPARENT.
        return String.class;
    }

}

/*
 * Template function ENDPARENT returns whatever XchgFuncs.ENDPARENT gives and reads no arguments.
 * It exists so the name is registered, because closing the loop is done where the rule is read,
 * not here.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * ENDPARENT
 * <P>Description : Marks the end of an output loop begun by PARENT.</P>
 * @see XchgFuncs#ENDPARENT
 */
public class ENDPARENT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public ENDPARENT()
    {
        // The name is set without the '@' that the rule input carries.
        setName("ENDPARENT");
        setDescription("Marks the end of an output loop begun by PARENT.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Table closes a block on a rule whose input starts with @ENDPARENT and never evaluates it.
        return new XchgFuncs().ENDPARENT();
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

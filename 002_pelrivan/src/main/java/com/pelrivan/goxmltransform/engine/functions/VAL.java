package com.pelrivan.goxmltransform.engine.functions;

/**
 * VAL
 * <P>Description : Returns the numeric value of str_number formatted with fmtString.</P>
 * @see CommonFuncs#val
 */
public class VAL
        extends
            STR
{
    /**
     * Constructor
     *
     */
    public VAL()
    {
        setName("VAL");
        setDescription("Returns the numeric value of str_number formatted with fmtString.");
    }

}

package com.pelrivan.goxmltransform.engine.functions;

/**
 * TVAL
 * <P>Description : Parses timeString with the time pattern fmtString.</P>
 * @see CommonFuncs#tstr
 */
public class TVAL
        extends
            TSTR
{
    /**
     * Constructor
     *
     */
    public TVAL()
    {
        setName("TVAL");
        setDescription("Parses timeString with the time pattern fmtString.");
    }

}

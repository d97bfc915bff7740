/*
 * MID is SUBSTR under another name. It inherits SUBSTR's execute and return type and changes only
 * the name and description.
 */
package com.pelrivan.goxmltransform.engine.functions;

/**
 * MID
 * <P>Description : Returns the middle of item: length characters from 1-based position start.</P>
 * @see CommonFuncs#substr
 */
public class MID
        extends
            SUBSTR
{
    /**
     * Constructor
     *
     */
    public MID()
    {
        // This runs after SUBSTR's constructor, so these values replace the ones SUBSTR set.
        setName("MID");
        setDescription("Returns the middle of item: length characters from 1-based position start.");
    }

}

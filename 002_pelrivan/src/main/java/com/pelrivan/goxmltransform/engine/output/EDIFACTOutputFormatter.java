package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.Xchg;

/**
 * Class that breaks output into EDIFACT format.
 */

public class EDIFACTOutputFormatter extends EDIX12OutputFormatter {

    private static final String classname = EDIFACTOutputFormatter.class.getName();


    /**
     * Escape the data using the release character convention
     * EDIFACT formatter overrides this functionality
     *
     */
    protected String escapeData(String oldData)
    {
        StringBuffer newData = new StringBuffer(oldData);
        int offset = 0;

        //look for delimiters in data and escape these
        for(int i=0; i<oldData.length(); i++)
        {
            // offset counts the inserted release characters, which keeps i aligned with the same
            // character in newData. For example, a+b?c becomes a?+b??c.
            char nextChar = newData.charAt(i+offset);

            //if it is a release char or one of the
            //delimiters then we escape with the
            //release char
            if ((nextChar=='?') ||
                (nextChar==':') || (nextChar==delimiter.charAt(0)))
            {
                newData.insert((i+offset), '?');
                ++offset;
            }
        }

        return newData.toString();
    }


    /**
     * Creates a EDIFACTOutputFormatter processor with Xchg EngineInstance.
     *
     * @param engine - Handle to gateway transformation engine
     */
    public EDIFACTOutputFormatter(Xchg engine) {
        super(engine);

        //set delimiter
        this.delimiter = "+";
        MY_FORMAT = "FACT";
        MY_BODY_DELIMITER_START = "UNH";
        MY_BODY_DELIMITER_END = "UNT";

    }

}

/*
 * Takes the first len characters of the source string and inserts them into the target at a
 * 1-based position. The target is returned unchanged when the position is out of range.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class INSERT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public INSERT()
    {
        setName("INSERT");
        setDescription("Insert substring of sourceStr(from 0 up the pos len), into targetStr at position 'where'");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str_targetStr = (String) getFunctionContext().getArgument(0).getValueInstance();
        String sourceStr = (String) getFunctionContext().getArgument(1).getValueInstance();

        String str_where = (String) getFunctionContext().getArgument(2).getValueInstance();
        String str_len = (String) getFunctionContext().getArgument(3).getValueInstance();
        int where;
        int len;
        StringBuffer returnStr = null;
        StringBuffer targetStr = new StringBuffer(str_targetStr);
        try
        {
            where = Integer.parseInt(str_where);
            len = Integer.parseInt(str_len);
        }
        catch (NumberFormatException nfe)
        {
            Xchg.log.log(2, new String[]
                    {
                            "Number Format Error"
                    }, "transform.msg.loadFunctionError");
            // A non-numeric position or length returns the source string, not the target.
            return sourceStr;
        }

        // len must lie between 0 and the source length; otherwise substring throws
        // StringIndexOutOfBoundsException out of execute.
        String sourceStr_ = sourceStr.substring(0, len); //deal with the sourceStr

        // Valid positions run from 1 to the target length, so text can go before any character but
        // never after the last one. A rejected position is logged.
        if (where < 1 || where > targetStr.length())
        {
            Xchg.log.log(2, new String[]
                    {
                            "@INSERT", new Integer(where).toString(),
                            targetStr.toString()
                    }, "transform.msg.invalidIndex");
            returnStr = targetStr;
        }
        else
        {
            // The position is shifted to 0-based: target "abcd", source "XYZ", where 2 and len 2
            // give "aXYbcd".
            returnStr = targetStr.insert(where - 1, sourceStr_);
        }

        return returnStr.toString();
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

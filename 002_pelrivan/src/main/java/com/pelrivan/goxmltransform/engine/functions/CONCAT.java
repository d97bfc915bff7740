/*
 * Template function CONCAT chooses the XchgFuncs CONCAT overload that matches the argument count
 * in its FunctionContext and returns the joined string. Arguments are read in order from index 0,
 * so the output keeps the template's argument order.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * CONCAT
 * <P>Description : Concatenates its 1 to 4 arguments; a null part counts as "".</P>
 * @see XchgFuncs#CONCAT
 */
public class CONCAT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public CONCAT()
    {
        setName("CONCAT");
        setDescription("Concatenates item1 to item4 (1 to 4 arguments).");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // The context is read once here; every branch below uses it for both the argument count
        // and the values.
        FunctionContext fc = getFunctionContext();
        XchgFuncs funcs = new XchgFuncs();
        // One XchgFuncs form per argument count; another count has no form to call.
        switch (fc.getNumberOfArguments())
        {
            // Example: one argument "AB" takes this form. With two arguments "AB" and null, the
            // next form gives "AB", since a null part counts as "" per the class description.
            case 1 :
                // Every argument is cast to String, so a non-string value fails with
                // ClassCastException before XchgFuncs is reached.
                return funcs.CONCAT((String) fc.getArgument(0).getValueInstance());
            case 2 :
                return funcs.CONCAT((String) fc.getArgument(0).getValueInstance(),
                        (String) fc.getArgument(1).getValueInstance());
            case 3 :
                return funcs.CONCAT((String) fc.getArgument(0).getValueInstance(),
                        (String) fc.getArgument(1).getValueInstance(),
                        (String) fc.getArgument(2).getValueInstance());
            case 4 :
                return funcs.CONCAT((String) fc.getArgument(0).getValueInstance(),
                        (String) fc.getArgument(1).getValueInstance(),
                        (String) fc.getArgument(2).getValueInstance(),
                        (String) fc.getArgument(3).getValueInstance());
            // Zero arguments, or five or more, end here. For example, five arguments throw
            // NoSuchMethodException with the message "CONCAT with 5 arguments".
            default :
                throw new NoSuchMethodException("CONCAT with " + fc.getNumberOfArguments() + " arguments");
        }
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

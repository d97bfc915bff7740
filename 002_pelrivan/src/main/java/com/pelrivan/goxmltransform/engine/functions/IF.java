/*
 * Returns the second or the third string argument depending on whether the first reads as true.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class IF extends AbstractFunction
{
    /**
     * Constructor
     *
     */
    public IF()
    {
        setName("IF");
        setDescription("IF boolean_string true_value false_value");
    }

    /**
     * Execute
     *
     */
    public Object execute() throws Exception
    {
        String condition = (String) getFunctionContext().getArgument(0)
                .getValueInstance();
        String true_option = (String) getFunctionContext().getArgument(1)
                .getValueInstance();
        String false_option = (String) getFunctionContext().getArgument(2)
                .getValueInstance();

        // A null or empty condition takes the false branch without being parsed.
        if (condition == null || condition.length() < 1)
            return false_option;
        else
        {
            try
            {
                // Boolean.valueOf ignores case, so "TRUE" or "True" selects true_option. "yes",
                // "1" or any other text falls through to false_option.
                if (Boolean.valueOf(condition).booleanValue())
                    return true_option;
            }
            catch (Exception e)
            {
            }
            return false_option;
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

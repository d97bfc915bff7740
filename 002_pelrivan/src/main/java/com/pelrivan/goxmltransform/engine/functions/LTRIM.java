package com.pelrivan.goxmltransform.engine.functions;

/**
 * LTRIM
 * <P>Description : This UDF removes all white space from the left of the string
 *                 and returns the revised string value.
 *</P>
 * @see AbstractFunction
 */
public class LTRIM extends AbstractFunction {
    public LTRIM() {
        super();
        this.setName("LTRIM");
        this.setDescription("Removes leading white space from str.");
    }

    /**
     * <P>Function method override</P>
     * @return String The transformed string value.
     */
    public Object execute() throws Exception {
        //get first param
        String inputStr = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        int i = 0;
        String LTRIMString = "";
        // Leading characters are tested with Character.isWhitespace. Trailing whitespace is kept,
        // so "  ab " gives "ab ".
        StringBuffer str = new StringBuffer(inputStr);
        // The empty body only advances i to the first non-whitespace character, or to the end.
        for (;i<str.length() && Character.isWhitespace(str.charAt(i));i++);
        // An empty or all-whitespace input gives "".
        if (i>=str.length())
            LTRIMString = "";
        else {
            // Removes exactly the i leading whitespace characters counted above.
            str = str.delete(0,i);
            LTRIMString = str.toString();
        }
        return LTRIMString;
    }

    /**
     * Returns the functions return datatype.
     * @return String
     */
    public Class getReturnType() {

        return String.class;
    }
}

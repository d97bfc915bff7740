/*
 * Multiplies the two string arguments as single-precision floats and returns the product as text.
 * Returns "0.0" when either argument is not a parseable number.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class MULTIPLY extends AbstractFunction{

    public MULTIPLY() {
        super();
        this.setName("MULTIPLY");
        this.setDescription("Returns a string resulting from multiplying arg two and arg one");
    }

    /**
     * <P>Function method override</P>
     * @return String
     */
    public Object execute() throws Exception {
        //get first param
        String one = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String two = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        try {
            Float floatOne = new Float(one);
            Float floatTwo = new Float(two);
            // Float.toString always shows a decimal point, so "2.5" times "4" gives "10.0".
            Float answer = new Float(floatOne.floatValue() * floatTwo.floatValue());
            return answer.toString();
        }
        catch (NumberFormatException nfe) {
            // An argument such as "1,5" ends up here instead of raising an error.
            return "0.0";
        }
    }

    /**
     * Returns the functions return datatype.
     * @return String
     */
    public Class getReturnType() {
        return String.class;
    }
}

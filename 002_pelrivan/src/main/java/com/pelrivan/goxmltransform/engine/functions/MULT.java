package com.pelrivan.goxmltransform.engine.functions;

/**
 * MULT
 * <P>Description : This UDF performs the multiplication of the first parameter by the 
 *                 second parameter,and the result is returned.
 * The format of the string must me of the form of 345 or 134.68 or -23.6721 etc.
 * Other input such as 1234/20/88.324 gives 0.0
 *</P>
 * @see AbstractFunction
 */
public class MULT extends AbstractFunction{
    
    public MULT() {
        super();
        this.setName("MULT");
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
        // Both values are parsed as Float, so the product has only about seven significant digits.
        // Example: "1.5" and "4" give "6.0".
        try {
            Float floatOne = new Float(one);
            Float floatTwo = new Float(two);
            Float answer = new Float(floatOne.floatValue() * floatTwo.floatValue());
            // Float.toString switches to exponent form at 10^7 and above, so "5000" times "2000"
            // gives "1.0E7".
            return answer.toString();
        }
        catch (NumberFormatException nfe) {
            // Any non-numeric argument gives "0.0", which looks the same as a true zero product. A
            // null argument throws NullPointerException rather than reaching this branch.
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

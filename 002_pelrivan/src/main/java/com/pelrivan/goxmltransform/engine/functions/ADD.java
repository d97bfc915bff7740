/*
 * Adds two numeric strings and returns the sum as a string. Whole numbers are added as ints. If
 * either one fails to parse as an int, both are added as doubles and the result is cut to the
 * longer fraction length. If that parse also fails, "0.0" is returned.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class ADD extends AbstractFunction
{
	public ADD()
	{
		super();
		setName( "ADD" );
		setDescription( "Returns a string resulting from adding args one and two" );
	}

	/**
	 * Counts the characters from the decimal point to the end, point included, so "1.25" gives 3
	 * and "7" gives 0.
	 */
	private int fractionLength( String num )
	{
	    int fl;
	    fl = num.indexOf('.');
	    if (fl == -1)
	        fl = 0;
	    else
	        fl = num.length() - fl;
	    return(fl);
	}
	
	public Object execute() throws Exception { 
	    String    one = (String)this.getFunctionContext().getArgument(0).getValueInstance();
	    String    two = (String)this.getFunctionContext().getArgument(1).getValueInstance();

	    try {
            Integer integerOne = new Integer(one);
            Integer integerTwo = new Integer(two);
            Integer integer_answer = new Integer(integerOne.intValue() + integerTwo.intValue());
            return integer_answer.toString();
        } catch (NumberFormatException nfe1) {
       	    try {
       	        int    flen1 = fractionLength( one );
       	        int    flen2 = fractionLength( two );
       	        int    flen = flen1 > flen2 ? flen1 : flen2;
           	    Double doubleOne = new Double(one);
               	Double doubleTwo = new Double(two);
            	double answer = doubleOne.doubleValue() + doubleTwo.doubleValue();
            	// A half unit one place past the kept length is added before the extra digits are
            	// cut off. For "1.25" plus "2.5", flen is 3 and 3.75 becomes 3.7505, whose
            	// fraction length of 5 is trimmed to 3, giving "3.75".
            	answer += 0.5 * java.lang.Math.pow( 10.0, -flen );
            	String answerStr = (Double.isNaN(answer) || Double.isInfinite(answer))
            	        ? Double.toString(answer)
            	        : java.math.BigDecimal.valueOf(answer).toPlainString();
            	int flenAnswer = fractionLength(answerStr);
                if (flenAnswer > flen) {
                    return answerStr.substring(0, answerStr.length() - (flenAnswer - flen));
                } else {
                    return answerStr;
                }
            } catch (NumberFormatException nfe2) {
                return "0.0";
            }
        }
	}
	 
	public Class getReturnType() {
		return String.class;
	}

}

package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * ROUND
 * <P>Description : This UDF rounds target number to nearest integer;
 *Parameters: 
 *   the number to be rounded off to the required digits.
 *   extInteger defines the number of digits from the integer part 
 *   extDecimal specifies the decimal position after which the number needs to be truncated.
 *</P>
 * @see AbstractFunction
 */
public class ROUND extends AbstractFunction{

    public ROUND() {
        super();
        this.setName("ROUND");
        this.setDescription("This method is used to convert to an integer string to a number.");
    }
    
    /**
     * <P>Function method override</P>
     * @return Double the rounded number
     */
    public Object execute() throws Exception {
        // get first param
        String targetNumStr = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String extIntNumStr = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        String extDecNumStr = (String)this.getFunctionContext().getArgument(2).getValueInstance();

        double targetNum;
        double roundNum = 0.0;
        int index = 0;
        int extIntNum;
        int extDecNum;

        try {
            targetNum = Double.parseDouble(targetNumStr);
            extIntNum = Integer.parseInt(extIntNumStr);
            extDecNum = Integer.parseInt(extDecNumStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            // Any non-numeric argument is logged and returns 0.0.
            return new Double(0.0);
        }
    
        // Works on the plain decimal text of the number (no exponent), so a sign counts as a
        // character before the '.'.
        String numStr = new BigDecimal(Double.toString(targetNum)).toPlainString();
        if (numStr.indexOf('.') < 0) {
            numStr = numStr + ".0";
        }
        StringCharacterIterator iter = new StringCharacterIterator(numStr);

        // Records the index of the decimal point in that text.
        for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next() ) {
            if ( c == '.' ) { 
                index = iter.getIndex();
            }
        }    
        // Keeps extIntNum characters before the point and extDecNum after it. Example: "1234.567"
        // with 2 and 1 gives "34.5". A count reaching past either end throws
        // StringIndexOutOfBoundsException.
        String str = numStr.substring((index-extIntNum),(index+extDecNum + 1) );
        // Math.rint rounds halves to the even integer, so "34.5" becomes 34.0 and "35.5" becomes
        // 36.0.
        roundNum = Math.rint(Double.parseDouble(str));
        return new Double(roundNum);
    }

    /**
     * Returns the functions return datatype.
     * @return Class
     */
    public Class getReturnType() {
        return Double.class;
    }
}

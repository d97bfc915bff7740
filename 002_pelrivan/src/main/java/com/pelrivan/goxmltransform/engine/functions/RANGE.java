package com.pelrivan.goxmltransform.engine.functions;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * RANGE
 * <P>Description : This UDF returns true if the string value first is greater than or
 * equal to the string value second and less than or equal to the string value third,
 * else false is returned.</P>
 * @see AbstractFunction
 */
public class RANGE extends AbstractFunction {
    public RANGE() {
        super();
        this.setName("RANGE");
        this.setDescription("returns true if  lowerValue >= sourceValue >= upperValue");
    }

    /**
     * <P>Function method override</P>
     * @return Boolean True if  lowerValue <= sourceValue <= upperValue
     */
    public Object execute() throws Exception {
        //get first param
        String sourceValue = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String lowerValue = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        String upperValue = (String)this.getFunctionContext().getArgument(2).getValueInstance();
        // An empty value makes first() return DONE at once, so the loops are skipped and the value
        // reaches the numeric parse, which fails on "", so the values are compared as strings.
        StringCharacterIterator iter1 = new StringCharacterIterator(sourceValue);
        StringCharacterIterator iter2 = new StringCharacterIterator(lowerValue);
        StringCharacterIterator iter3 = new StringCharacterIterator(upperValue);
        char c1;
        char c2;
        char c3;
        // The string comparison runs only when every one of the three values contains at least one
        // letter (Character.isLetter). The nested loops stop at the first such triple.
        for ( c1 = iter1.first(); c1 != CharacterIterator.DONE; c1 = iter1.next() ) {
            for ( c2 = iter2.first(); c2 != CharacterIterator.DONE; c2 = iter2.next() ) {
                for ( c3 = iter3.first(); c3 != CharacterIterator.DONE; c3 = iter3.next() ) {
                    // When the values are compared as strings, both bounds are inclusive and the
                    // order is by character code: "b" between "a" and "c" is TRUE.
                    if (Character.isLetter(c1) && Character.isLetter(c2) && Character.isLetter(c3)) {
                        //all three values contain letters, so compare as Strings
                        if (sourceValue.compareTo(lowerValue) >= 0 && sourceValue.compareTo(upperValue) <= 0) {
                            return Boolean.TRUE; 
                        }
                        else {
                            return Boolean.FALSE; 
                        }
                    }
                }
            }
        }
        //otherwise compare as numbers
        double sourceNumber;
        double lowerNumber;
        double upperNumber;
        try {
            sourceNumber = Double.parseDouble(sourceValue);
            lowerNumber = Double.parseDouble(lowerValue);
            upperNumber = Double.parseDouble(upperValue);
        } catch (NumberFormatException e) {
            //not all values are numbers, so compare as Strings
            return Boolean.valueOf(sourceValue.compareTo(lowerValue) >= 0 && sourceValue.compareTo(upperValue) <= 0);
        }
        if (sourceNumber >= lowerNumber && 
                sourceNumber <= upperNumber) {
            return Boolean.TRUE; 
            //sourceValue is a number and it is within the range        
        }
        else { 
            return Boolean.FALSE; 
            //sourceValue is a number but it is NOT within the range
        }
    }

    /**
     * Returns the functions return datatype.
     * @return Class
     */
    public Class getReturnType() {
        return Boolean.class;
    }
}

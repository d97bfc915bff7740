/*
 * Returns one token of a string by its 1-based position. The arguments are the source string, the
 * position as text and the delimiter characters; the source is split with StringTokenizer and
 * walked until that position.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class STRTOKEN extends AbstractFunction {

  public STRTOKEN() {
    setName("STRTOKEN");
    setDescription("Get the tokenIndexth token from the given String based on the String delimiter");
  }

  public Object execute() throws Exception {
    String sourceStr = (String)getFunctionContext().getArgument(0).getValueInstance();
    String str_tokenIndex = (String)getFunctionContext().getArgument(1).getValueInstance();
    String delim = (String)getFunctionContext().getArgument(2).getValueInstance();
    int tokenIndex;
    try{
        tokenIndex = Integer.parseInt(str_tokenIndex);
    }catch(NumberFormatException nfe){
        Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
        // A position that is not an integer is logged, and the source string comes back unchanged.
        return sourceStr;
    }

    StringTokenizer tokenizer = new StringTokenizer(sourceStr, delim);

    String myStr = "";
    int count = 1;

    // Each pass keeps the latest token. With "a,b,c" and ",", position 2 gives "b", a position
    // past the end gives the last token "c", and a position of 0 or less gives "".
    while (tokenizer.hasMoreTokens() && count <= tokenIndex) {
        try
         {
         myStr = tokenizer.nextToken();
         }catch (NoSuchElementException e) {;}
        count ++;
    }

    return myStr;
  }

  public Class getReturnType() {
    return String.class;
  }
}

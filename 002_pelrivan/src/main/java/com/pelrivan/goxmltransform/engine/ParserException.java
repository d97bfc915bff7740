package com.pelrivan.goxmltransform.engine;

/**
 * ParserException is an exception type.
 * 
 */
public class ParserException extends Exception {
    /* types */

    /** UNKNOWN exception type. This type is used when the source of the
      * exception can not be determined. 
      */
    public static final int UNKNOWN = 0;

    /**
      * SYMBOL exception type.
      */
    public static final int SYMBOL = 1;

    /** PARSER exception type.
      */
    public static final int PARSER = 2;

    /** TOKEN exception type.
      */
    public static final int TOKEN = 3;

    /** FUNCTION exception type.
      */
    public static final int FUNCTION = 4;

    /* known exceptions */
    public static final ParserException SYMBOL_ALREADY_EXIST = new ParserException(SYMBOL, "given symbol already exist in table.");
    /**
     * These exceptions are shared static instances, so their stack traces are recorded when the
     * class loads, not where they are thrown.
     */
    public static final ParserException EMPTY_SYMBOL_NAME = new ParserException(SYMBOL, "empty symbol name.");
    public static final ParserException EXPECT_OPERATOR = new ParserException(PARSER, "An operator is expected.");
    public static final ParserException ILLEGAL_TOKEN = new ParserException(SYMBOL, "This is an illegal token.");
    public static final ParserException INSTANTIATION_ERROR = new ParserException(FUNCTION, "InstantiationException.");
    public static final ParserException ILLEGAL_ACCESS = new ParserException(FUNCTION, "IllegalAccessException.");
    public static final ParserException CLASS_NOT_FOUND = new ParserException(FUNCTION, "Class is not found.");

    /** the type of exception.
      */
    protected int type = UNKNOWN;


    /**
      * Creates a parser exception.
      *
      * @param msg the exception message.
      */
    public ParserException(final String msg) {
        // The type stays UNKNOWN.
        super(msg);
    }

    /**
      * Creates a parser exception of the given type.
      *
      * @param type the type of exception.
      * @param msg the exception message.
      */
    public ParserException(final int type, final String msg) {
        super(msg);
        this.type = type;
    }
    


	
}

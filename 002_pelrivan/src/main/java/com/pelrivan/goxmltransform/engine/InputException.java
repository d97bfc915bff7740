/*
 * Exception for input that cannot be read, has a bad format or is not recognised; the three
 * constants are message keys, and the constructors pass the level, key and optional values to
 * EngineException.
 */
package com.pelrivan.goxmltransform.engine;

public class InputException extends EngineException {
    public static final String INPUT_READ_ERROR = "transform.msg.inputReadError";
    public static final String INPUT_FORMAT_ERROR = "transform.msg.inputFormatError";
    public static final String NOT_RECOGNIZED_FORMAT = "transform.msg.notRecognizedFormat";
    public InputException( int errorLevel, String errorID ) {
        super( errorLevel, errorID );
    }
    public InputException( int errorLevel, String errorID, String value ) {
        super( errorLevel, errorID, value );
    }
    public InputException( int errorLevel, String errorID, String value[] ) {
        super( errorLevel, errorID, value );
    }
}

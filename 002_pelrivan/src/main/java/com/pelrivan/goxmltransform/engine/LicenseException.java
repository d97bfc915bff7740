/*
 * Exception for license errors; it holds one message-key constant and passes the level, key and
 * optional values to EngineException.
 */
package com.pelrivan.goxmltransform.engine;

public class LicenseException extends EngineException {
    public static final String INVALID_LICENSE = "transform.msg.invalidLicense";
    public LicenseException( int errorLevel, String errorID ) {
        super( errorLevel, errorID );
    }
    public LicenseException( int errorLevel, String errorID, String value ) {
        super( errorLevel, errorID, value );
    }
    public LicenseException( int errorLevel, String errorID, String value[] ) {
        super( errorLevel, errorID, value );
    }
}

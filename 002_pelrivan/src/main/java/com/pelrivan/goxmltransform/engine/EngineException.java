package com.pelrivan.goxmltransform.engine;

public class EngineException extends java.lang.Exception {

    private String errorId;
    private String[] errorValues;
    private Log log = Xchg.log;

    /** Constructs an exception without logging.
     *
     * @param errCode  errorId is used to lookup messages
     */
    public EngineException(String errCode) {
        // The only constructor that does not log.
        setErrorId(errCode);
    }

    /**
     * Constructs an exception.  Generates no errorValues.
     *
     * @param level
     * @param errCode
     */
    public EngineException(int level, String errCode) {
        setErrorId(errCode);
        // Logging happens in the constructor, so creating the exception writes the log entry even
        // if it is never thrown.
        logException(level);
    }

    /**
     * Constructs an exception.
     *
     * @param level
     * @param errCode
     * @param errValues
     */
    public EngineException(int level, String errCode, String[] errValues) {
        setErrorId(errCode);
        setErrorValues(errValues);
        logException(level, errValues);
    }

    /**
     * Constructs an exception.
     *
     * @param level
     * @param errCode
     * @param errValue
     */
    public EngineException(int level, String errCode, String errValue) {
        setErrorId(errCode);
        // Wrapped so getErrorValues returns a one-element array.
        setErrorValues( new String[] { errValue } );
        logException(level, errorValues);
    }

    /**
     * Logs the exception.
     */
    private void callLog(int level, String[] errValues) {
        log.log(level, errValues, errorId, this);
    }

    /**
     * Logs the exception with errValues.
     */
    private void logException(int level, String[] errValues) {
        callLog(level, errValues);
    }

    /**
     * Logs the exception with no errValues.
     */
    private void logException(int level) {
        callLog(level, null);
    }

    /**
     * Sets the errorId to be used when getting the log text for this exception.
     */
    private void setErrorId(String errCode) {
        // Keeps the first value set; later calls do not change errorId.
        if (errorId == null) errorId = errCode;
    }

    /**
     * Sets the errValues for the exception.
     */
    private void setErrorValues(String[] errValues) {
        errorValues = errValues;
    }

    /**
     * Get error values for this exception.
     */
   public String[] getErrorValues() {
        return errorValues;
    }

    /**
     * Get errorId value.
     */
    public String getErrorId() {
        return errorId;
    }

    /**
     * Unlike the no-argument version, a failing lookup propagates from here.
     */
    public String getErrorMessage( String[] errValues ) {
        return log.getErrorMessage( errorId, errValues );
    }

    public String getErrorMessage( ) {
    	try {
	        return log.getErrorMessage( errorId, errorValues);
    	} catch (Exception e) {
    		// Fallback text when the message lookup throws, for example for an unknown errorId.
    		return (new StringBuffer()).append("No message for error ").append(errorId).toString();
    	}
    }

    /**
     * Get error message with substituted errValues.
     */
    public String getMessage() {
        // No message is passed to the Throwable constructor, so getMessage and toString rely on
        // this lookup.
        return getErrorMessage();
    }
}

package com.pelrivan.goxmltransform.engine;

/**
 * Exception class for all msg exceptions in the Engine.
 *<UL>
 * <LI> EDIMsgException(int, String)
 * <LI> EDIMsgException(int, String, String)
 * <LI> EDIMsgException(int, String, String[])
 * </UL>
 */
public class EDIMsgException extends EngineException {

	/**
	 * Message keys for errCode. EDIMsgDecomposer passes the same literal strings.
	 */
	static public final String SEPARATOR_NOT_FOUND =
	    "transform.msg.separatorNotFound";
	static public final String EDIMESSAGE_READ_ERROR =
	    "transform.msg.ediMessageReadError";
	static public final String EDIMESSAGE_FORMAT_ERROR =
	    "transform.msg.ediMessageFormatError"; 

	/**
	 * Every constructor logs through EngineException at the given level when the exception is
	 * created.
	 */
	public EDIMsgException(int level, String te) {
		super(level, te);
	}

	public EDIMsgException(int level, String te, String value) {
		super(level, te, value);
	}

	public EDIMsgException(int level, String te, String[] value) {
		super(level, te, value);
	}

}

/*
 * Carries a severity level, one message key and optional detail strings up to TransformException
 * unchanged, and adds a set of string keys under which those messages are looked up. Because it is
 * a subclass, any catch of TransformException, such as the one in SQLDB.getTableNames, also
 * catches it.
 */
package com.pelrivan.goxmltransform.engine;

public class TemplateException extends TransformException {

	/**
	 * FILE_NOT_FOUND, FILE_LOAD_PROBLEM, INVALID_LICENSE and DB_CONNECTION_ERROR redeclare names
	 * already in TransformException with the same strings, so either class's constant yields the
	 * same key; inside this class the local field hides the inherited one.
	 */
	public final static String FILE_NOT_FOUND = "transform.msg.fileNotFound";
	public final static String LOAD_FUNCTION = "transform.msg.loadFunction";
	public final static String LOAD_FUNCTION_ERROR = "transform.msg.loadFunctionError";
	public final static String NEW_MAPPING_COMPLETE = "transform.msg.newMappingComplete";
	public final static String LANGUAGE_NOT_SUPPORTED =  "transform.msg.languageNotSupported";
	public final static String BAD_METHOD_SYNTAX = "transform.msg.badMethodSyntax";
	public final static String METHOD_CREATED = "transform.msg.methodCreated";
	public final static String METHOD_NOT_FOUND = "transform.msg.methodNotFound";
	public final static String MISSING_FUNCTION_ATTR = "transform.msg.missingFunctionAttr";
	public final static String NEW_INDEX_FIELD = "transform.msg.newIndexField";
	public final static String NEW_OUTPUT_FIELD = "transform.msg.newOutputField";
	public final static String FILE_LOAD_PROBLEM = "transform.msg.fileLoadProblem";
	public final static String NULL_INPUT_SOURCE = "transform.msg.nullInputSource";
	public final static String INVALID_VALUE = "transform.msg.invalidValue";
	public final static String TEMPLATE_ERROR = "transform.msg.templateError";
	public final static String VARIABLE_ERROR = "transform.msg.variableError";
	public final static String VARIABLE_SET_ERROR = "transform.msg.variableSetError";
	public final static String TEMPLATE_READ_ERROR = "transform.msg.templateReadError";
	public final static String NULL_TEMPLATE = "transform.msg.nullTemplate";
	public final static String DUPLICATE_TEMPLATE = "transform.msg.duplicateTemplate";
	public final static String READ_TEMPLATE = "transform.msg.readTemplate";
	public final static String UNKNOWN_TAG = "transform.msg.unknownTag";
	public final static String BAD_EXPRESSION_SYNTAX = "transform.msg.badExpressionSyntax";
	public final static String BAD_EXPRESSION_PARENS = "transform.msg.badExpressionParens";
	public final static String UNSUPPORTED_FORMAT = "transform.msg.unsupportedFormat";
	public final static String INVALID_DATE_FORMAT = "transform.msg.InvalidDateFormat";
	public final static String INVALID_TIME_FORMAT = "transform.msg.InvalidTimeFormat";
	public final static String BAD_OUTPUT = "transform.msg.invalidOutput";
	public final static String CDFSTRUCTURE_ERROR = "transform.msg.cdfParseError";
	public final static String TEMPLATE_VALIDATE_ERROR = "transform.msg.templateValidateError";
	public final static String TEMPLATE_VERIFY_ERROR = "transfrom.msg.templateVerifyError"; 
	public final static String INVALID_LICENSE = "transform.msg.invalidLicense";
	/**
	 * This key differs from TransformException.ENGINE_NOT_INITIALIZED, so the two are separate
	 * messages even though their names are alike.
	 */
	public final static String ENGINE_NOT_INIT_ERROR = "transform.msg.EngineNotInitError";
	public final static String DB_CONNECTION_ERROR = "transform.msg.dbConnectionError";
	public final static String CONDITION_PARSE_ERROR = "transform.msg.conditonParseError"; 
	
	/**
	 * Each constructor forwards its arguments to the matching TransformException constructor
	 * without change; the three differ only in whether no detail, one detail string or an array of
	 * detail strings goes with the key.
	 */
	public TemplateException ( int level, String te ){
		super(level, te);
	}

	public TemplateException ( int level, String te, String value ){
		super(level, te, value);
	}

	public TemplateException ( int level, String te, String value[] ){
		super(level, te, value);
	}

}

/*
 * Carries a severity level, a message key and optional detail strings to EngineException, and
 * defines the string keys the engine uses both when throwing and when only logging through
 * Xchg.log. SQLDB shows both uses: openDBConnection throws it at level 3 for a missing driver
 * class or a failed connection, while executeSQL, getTableNames and the transaction methods log
 * under its keys and carry on. The constant names need not match their strings, and the string
 * value is what identifies the message.
 */
package com.pelrivan.goxmltransform.engine;

public class TransformException extends EngineException
{

	public final static String FILE_NOT_FOUND = "transform.msg.fileNotFound";
	/**
	 * openDBConnection throws this at level 3 with the driver class name when Class.forName cannot
	 * load it.
	 */
	public final static String CLASS_NOT_FOUND = "transform.msg.classNotFound";
	public final static String CLASS_NOT_ACCESSIBLE = "transform.msg.classNotAccessible";
	public final static String CLASS_NOT_INSTANTIABLE = "transform.msg.classNotInstantiable";
	public final static String CLASS_NOT_CONSTRUCTABLE = "transform.msg.classNotConstructable";
	public final static String FILE_LOAD_PROBLEM = "transform.msg.fileLoadProblem";
	public final static String INPUT_PROCESS_VALUE = "transform.msg.inputProcessValue";
	public final static String DATA_INPUT_EXCEPTION = "transform.msg.dataInputException";
	public final static String NULL_INPUT = "transform.msg.nullInput";
	public final static String TRANSFORMATION_PROBLEM = "transform.msg.transformationProblem";
	public final static String ELEMENT_OUTPUT_PROBLEM = "transform.msg.elementOutputProblem";
	public final static String UNKNOWN_EDI = "transform.msg.unknownEdi";
	
	public final static String RESET = "transform.msg.resetValue";
	public final static String OUTPUT_LINE = "transform.msg.outputLine";
	public final static String MAPPING_ELEMENT = "transform.msg.mappingElement";
	public final static String RESET_FIELD = "transform.msg.resetField";
	public final static String NEW_FIELD = "transform.msg.newField"; 
	public final static String NEW_METHOD = "transform.msg.newMethod"; 
	public final static String OUTPUT_FILE_PROBLEM = "transform.msg.outputFileProblem";
	public final static String MAPPING_WRITE_EXCEPTION = "transform.msg.mappingWriteException";
	public final static String BAD_FIELD_VALUE = "transform.msg.badFieldValue";
	public final static String SQL_FIELD_ERROR = "transform.msg.sqlFieldError";
	public final static String SQL_FIELD_MISSING = "transform.msg.sqlFieldMissing";

	// DB 
	public final static String SQL_STMT = "transform.msg.sqlStmt";	
	/**
	 * openDBConnection throws this at level 3 with the URL, the login and a fixed mask in place of
	 * the password, so the password itself is not put into the message details.
	 */
	public final static String DB_CONNECTION_ERROR = "transform.msg.dbConnectionError";
	/**
	 * Logged at level 0 with the driver message and the statement text when executeSQL fails, and
	 * with the word COMMIT when the commit or rollback in closeTransaction fails.
	 */
	public final static String SQL_UPDATE_ERROR = "transform.msg.sqlUpdateError";
	/**
	 * getTableNames logs this with only the driver message and still returns whatever names it
	 * collected before the failure.
	 */
	public final static String SQL_SELECT_ERROR = "transform.msg.sqlSelectError";
	
	
	public final static String SQL_SELECT_NOTHING = "transform.msg.sqlSelectNothing";
	
	public final static String MAP_RULE_IN_PROGRESS = "transform.msg.mapRuleInProgress";
	public final static String KEY_RULE_IN_PROGRESS = "transform.msg.keyRuleInProgress";
	
	// Input parsers
	public final static String INCORRECT_XML = "transform.msg.incorrectXml";
	public final static String PARSER_CREATION_PROBLEM = "transform.msg.parserCreationProblem";
	public final static String IGNORE_INPUT_XML_TAG = "transform.msg.ignoreInputXmlTag";
	public final static String CLOSING_SECTION = "transform.msg.closingSection";
	public final static String CLOSING_SECTION_ERROR = "transform.msg.closingSectionError";
	public final static String CLOSING_TABLE = "transform.msg.closingTable";
	
	// Error Log file or stream 
	public final static String LOG_FILE_PROBLEM = "transform.msg.logFileProblem";
	public final static String STRING_LOG_PROBLEM = "transform.msg.stringLogProblem";
	
	public final static String MISSING_IO = "transform.msg.missingIo";
	public final static String READ_INPUT = "transform.msg.readInput";
	public final static String OUTPUT_EXCEPTION = "transform.msg.outputException";

	public final static String LITERAL_CREATION = "transform.msg.literalCreation";
	public final static String PARSER_FEATURE_PROBLEM = "transform.msg.parserFeatureProblem";
	public final static String TABLE_OPEN = "transform.msg.tableOpen";
	
	public final static String ENGINE_NOT_INITIALIZED = "transform.msg.engineNotInitialized";
	public final static String BAD_INPUT_SETUP = "transform.msg.badInputSetup";
	
	/**
	 * openDBConnection logs this at level 2 with the driver and URL, each passed through Xchg.str,
	 * and returns false instead of throwing.
	 */
	public final static String NO_DRIVER_OR_URL = "transform.msg.missingDBInfo";
	public final static String DB_PROBLEM = "transform.msg.dbProblem";

	public final static String INVALID_DATE = "transform.msg.invalidDate";
	public final static String INVALID_INDEX = "transform.msg.invalidIndex";
	public final static String INVALID_NUMBER = "transform.msg.invalidNumber";
	public final static String INVALID_CHAR = "transform.msg.invalidChar";
	/**
	 * openTransaction logs this at level 2 when autocommit cannot be switched off, and still marks
	 * the transaction as open afterwards.
	 */
	public final static String SQL_CONFIGURE_ERROR = "transform.msg.sqlConfigureError"; // SQLDB transactions
	
	public final static String WRONG_NUMBER_OF_FIELDS = "transform.msg.wrongNumberOfFields";

	public final static String INVALID_CLOSING_BLOCK = "transform.msg.invalidClose"; 

	public final static String INVALID_LICENSE="transform.msg.invalidLicense"; 
	public final static String MAP_RULE_NOT_FOUND="transform.msg.notFoundMapRule"; 
	public final static String TABLE_NAME_NOT_FOUND="transform.msg.notFoundTableName"; 
	
	public final static String GENERIC_MESSAGE = "transform.msg.genericMsg"; 
	public final static String XML_ELEMENT_ILLEGAL = "transform.msg.XMLOutputElementIllegal"; 
	public final static String CDF_FIELD_LENGTH_ERROR = "transform.msg.CDFOutputFieldOutofBoundError"; 

	
	
	public final static String BLOCK_WRITE_ERROR = "transform.msg.BlockWriteError";
	
	public final static String GOXMLDB_ERROR = "transform.msg.GoxmlDBError"; 
	public final static String VALIDATE_INPUT_ERROR = "transform.msg.ValidateInputError"; 
	public final static String EDI_FIELD_INVALID = "transform.msg.EDIFieldInvalid"; 
	public final static String EDI_TXN_START_MISSING = "transform.msg.ediTxnStartMissing"; 
	
	public final static String DICTIONARY_INVALID = "transform.msg.DictionaryInvalid"; 
	public final static String DICTIONARY_NOT_FOUND = "transform.msg.DictionaryNotFound"; 
	
	public final static String EDI_WRONG_STANDARD = "transform.msg.EDIWrongStandard"; 	

	public final static String TREE_PROCESS_ERROR = "transform.msg.OutputTreeProcessError";

	/**
	 * The three constructors differ only in the detail they pass on, none, one string or an array,
	 * and forward all arguments to EngineException unchanged.
	 */
	public TransformException ( int level, String te ){
		super(level, te);
	}

	public TransformException ( int level, String te, String value ){
		super(level, te, value);
	}

	public TransformException ( int level, String te, String value[] ){
		super(level, te, value);
	}
	
}

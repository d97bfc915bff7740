/*
 * Reports configuration failures as an EngineException. Each constructor passes an int code, a
 * message and, optionally, one name or an array of names straight to the superclass.
 */
package com.pelrivan.goxmltransform.engine;

/**
 * This exception is thrown when a configuration error prevents further
 * execution.
 */

    public class ConfigurationException extends EngineException {

       public ConfigurationException(int i, String mesg)
{
    super(i, mesg);
}

public ConfigurationException(int i, String mesg, String name)
{
    super(i, mesg, name);
}

public ConfigurationException(int i, String mesg, String names[])
{
    super(i, mesg, names);
}


        /**
         * String keys for kinds of configuration failure; nothing in this class reads them.
         */
        public static final String FILE_NOT_FOUND = "transform.msg.fileNotFound";
        public static final String FILE_LOAD_PROBLEM = "transform.msg.fileLoadProblem";
        public static final String INPUT_PROCESS_VALUE = "transform.msg.inputProcessValue";
        public static final String NULL_INPUT = "transform.msg.nullInput";
        public static final String UNKNOWN_EDI="transform.msg.unknownEdi";
        public static final String PARSER_CREATION_PROBLEM = "transform.msg.parserCreationProblem";
}

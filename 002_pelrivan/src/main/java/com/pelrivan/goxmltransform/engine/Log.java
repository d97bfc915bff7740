package com.pelrivan.goxmltransform.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>
 * This class handles the engine errors. This logger also support localization,
 * to localize logger display go to log.LogMessage_localeCode
 * $ResourceBundle.properties file
 *
 */

public class Log {

    /**
     * The key constants below are the property names read through Xchg.getProperty. The DEFAULT_
     * constants are the values used when a key is absent.
     */
    private static final String C_FALSE = "FALSE";
    private static final String C_TRUE = "TRUE";
    private static final String C_NEW_LINE = "\n";
    private static final String LOG_TO_NONE = "NONE";
    private static final String LOG_TO_STRING = "STRING";
    private static final String LOG_TO_FILE = "FILE";
    private static final String DEFAULT_LOG_HEADER = "--Transform ---";
    private static final String DEFAULT_LOG_FILE = "transform_log.txt";
    private static final String DEFAULT_LOG_PROP_FILE = "log.LogMessage";
    private static final String DEFAULT_LOG_DISPLAY_PROP_FILE = "log.LogMessage";
    private static final String DEFAULT_LOG_LEVEL = "MILD";
    private static final String DEFAULT_LOG_TYPE = "FILE";
    private static final String DEFAULT_DATE_FORMATER = "yyyy MM dd, HH:mm";
    private static final String DEFAULT_MESSAGE_SEPARATOR = "-";
    private static final String LOG_HEADER = "transform.log.file.header";
    private static final String LOG_FILE = "transform.log.file";
    private static final String LOG_PROP_FILE = "transform.log.properties";
    private static final String LOG_LEVEL = "transform.log.level";
    private static final String LOG_DISPLAY_PROP_FILE = "transform.log.properties.display";
    private static final String PRINT_STACK_TRACE = "transform.log.printstacktrace";
    private static final String LOG_TYPE = "transform.log.type";
    private static final String DATE_FORMATER = "transform.log.dateformat";
    private static final String MESSAGE_SEPARATOR = "transform.log.messageseparator";

    private static final String RESOURCE_FAILED = "(Could not load resource)";

    /**
     * Display properties
     */
    private static String logHeader;
    private static String logFileName;
    private static String printType;
    private static String errPropertyFile;
    private static String displayPropertyFile;
    private static String printStackTrace;
    private static int errorLevel;
    private static SimpleDateFormat formatter;
    private static String messageSeparator;
    /**
     * Resources
     */
    private static ResourceBundle logResources;
    private static ResourceBundle displayResources;

    /**
     * Output Stream
     */
    private static OutputStream logOutputStream;

    /**
     * Pre-defined error levels. If a level is added then some constants,
     * ex. MAX_ERROR_LEVEL, and the list of level names must be changed too.
     */
    public static final int DEBUG = 0; // normal mode levels

    public static final int TEST = 1; // normal mode levels

    public static final int MILD = 2; // normal mode levels

    public static final int SEVERE = 3; // normal mode levels

    public static final int FATAL = 4; // normal mode levels

    /**
     * Error characteristics
     */
    public static final int MIN_ERROR_LEVEL = 0; // DEBUG

    public static final int MAX_ERROR_LEVEL = 4; // FATAL

    /**
     * Corresponding error level MNEMONIC(modifiable)
     */
    private static final String C_DEBUG = "DEBUG";
                        // C for Constant
    private static final String C_TEST = "TEST";
    private static final String C_MILD = "MILD";
    private static final String C_SEVERE = "SEVERE";
    private static final String C_FATAL = "FATAL";
    private static final String C_INFO = "INFO";

    /**
     * The position in this list is the numeric level. indexOf turns a configured name into a
     * level, and get turns a level back into a name. The order of the add calls must therefore
     * match DEBUG=0 through FATAL=4.
     */
    private static Vector errorLevelNames = new Vector(); // vector of
    // ...LEVEL_MNEMONIC

    static {
        // Normal error levels
        errorLevelNames.add(C_DEBUG);
        errorLevelNames.add(C_TEST);
        errorLevelNames.add(C_MILD);
        errorLevelNames.add(C_SEVERE);
        errorLevelNames.add(C_FATAL);
    }

    private static final boolean RELEASED = false;

    /**
     * This constructor is used to create an error information.
     *
     */
    public Log() {
        // Every construction rereads the configuration and resets all the static state shared by
        // every Log. This includes reopening the log file in overwrite mode, which discards what
        // was written before.
        init();
    }

    /**
     * Read the needed parameters from configuration files
     */
    private void init() {
        Xchg.loadConfigFile();
        displayPropertyFile = Xchg.getProperty(LOG_DISPLAY_PROP_FILE,DEFAULT_LOG_DISPLAY_PROP_FILE);
        logHeader = Xchg.getProperty(LOG_HEADER,DEFAULT_LOG_HEADER);
        errPropertyFile = Xchg.getProperty(LOG_PROP_FILE,DEFAULT_LOG_PROP_FILE);
        printStackTrace = Xchg.getProperty(PRINT_STACK_TRACE,C_FALSE);
        printType = Xchg.getProperty(LOG_TYPE,DEFAULT_LOG_TYPE);
        logFileName = Xchg.getProperty(LOG_FILE,DEFAULT_LOG_FILE);
        // setOutput reads logFileName, so the file name must be loaded before this call.
        setOutput(printType);
        messageSeparator = Xchg.getProperty(MESSAGE_SEPARATOR,DEFAULT_MESSAGE_SEPARATOR);
        // The match is case-sensitive. An unknown name such as "mild" gives indexOf -1, which
        // setErrorLevel clamps to DEBUG, so every message is logged.
        setErrorLevel(errorLevelNames.indexOf(Xchg.getProperty(LOG_LEVEL,DEFAULT_LOG_LEVEL)));
        formatter = new SimpleDateFormat(Xchg.getProperty(DATE_FORMATER,DEFAULT_DATE_FORMATER));
        // If either bundle is missing, both are set to null. Messages then fall back to their raw
        // codes.
        try {
            logResources = ResourceBundle.getBundle(errPropertyFile, Locale
                    .getDefault());
            displayResources = ResourceBundle.getBundle(displayPropertyFile, Locale
                    .getDefault());
        } catch (MissingResourceException mre) {
            logResources = null;
            displayResources = null;
        }

    }

    /**
     * Set output for the error info.
     *
     * @param logType output type.
     */
    private void setOutput(String logType) {
        // NONE leaves the stream null, so log() writes to standard output. STRING buffers in
        // memory, and any other value opens the file.
        if (logType.toUpperCase().equals(LOG_TO_NONE)) { // send to system out
            logOutputStream = null;
        } else if (logType.toUpperCase().equals(LOG_TO_STRING)) { // send to
            // string
            logOutputStream = new ByteArrayOutputStream();
        } else { // setOuput to file(default case)
            try {
                File f = new File(logFileName);
                // mkdir creates only the immediate parent directory when it is missing.
                if(f.getParent() != null && ! new File(f.getParent()).exists()) {
                    f = new File(f.getParent());
                    f.mkdir();
                }
                logOutputStream = new FileOutputStream(logFileName, false);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, logOutputStream keeps its previous value. When
                // that value is null, output goes to standard output.
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the current error level
     */
    public void setErrorLevel(int newLevel) {
        // Clamps the level to the range 0..4. For example, -1 becomes 0 (DEBUG) and 7 becomes 4
        // (FATAL).
        if (newLevel > MAX_ERROR_LEVEL)
            errorLevel = MAX_ERROR_LEVEL;
        else if (newLevel < MIN_ERROR_LEVEL)
            errorLevel = MIN_ERROR_LEVEL;
        else
            errorLevel = newLevel;
    }

    /**
     * Check whether we need to display this error.
     *
     * @param otherLevel
     *            The other error level to be compared with.
     */
    private static boolean checkLevel(int otherLevel) {
        // A message is shown when its level is at or above the configured level. With MILD (2),
        // DEBUG and TEST messages are dropped.
        return otherLevel >= errorLevel;
    }

    /**
     * get error level mnemonic
     */
    private String getErrorLevelName(int level) {
        // level must be 0..4. Any other value makes the Vector lookup throw.
        return (String) errorLevelNames.get(level);
    }

    /**
     * Returns the code unchanged when there is no bundle, or RESOURCE_FAILED when the key is not
     * in the bundle.
     */
    private String getLogErrorMessage(String errCode) {
        if (errCode != null && logResources != null) {
            String errMsg;

            try {
                errMsg = logResources.getString(errCode);
            } catch (MissingResourceException mre) {
                errMsg = RESOURCE_FAILED;
            }
            return errMsg;
        } else {
            return errCode;
        }
    }

    /**
     * Reads a message using the associated message code and the values passed
     * into the array of objects.
     *
     * @param messageCode
     * @param values
     * @return String containing the message
     */
    public String getErrorMessage(String messageCode, String[] values) {
        String errMsg;

        // A key missing from the display bundle throws MissingResourceException out of this
        // method. The lookup in getLogErrorMessage catches that case instead.
        if ((messageCode != null) && (displayResources != null)) {
            errMsg = MessageFormat.format(displayResources
                    .getString(messageCode), values);
        } else {
            errMsg = messageCode;
        }

        return errMsg;
    }

    /**
     * Reads a message using the associated message code and the values passed
     * into the array of objects.
     *
     * @param messageCode
     * @param errValues
     * @return String containing the message
     */
    private String getLogErrorMessage(String messageCode, String[] errValues) {
        // The resolved text is used as a MessageFormat pattern, even when it is the raw code.
        // Braces and apostrophes in it are therefore interpreted.
        String errMsg = getLogErrorMessage(messageCode);
        return MessageFormat.format(errMsg, errValues);
    }

    /**
     * Log an error message.
     *
     * @param level
     *            Level of error message.
     * @param excId
     *            Key of error message string (from get log errors message).
     */
    public void log(int level, String[] errValues, String excId) {
        log(level, errValues, excId, null);
    }

    /**
     * Log an error message.
     *
     * @param level
     *            Level of error message.
     * @param excId
     *            Key of error message string (from get log errors message).
     */
    public void log(int level, String[] errValues, String excId,
            EngineException exc) {
        // With the defaults, level MILD and values {"a","b"} with no id, the output is
        // "--Transform ----MILD", a newline, then the timestamp followed by "-INFO-a-b-". When
        // both values and id are null, only the header and timestamp are written.
        if (checkLevel(level)) {
            StringBuffer sb = new StringBuffer();
            sb.append(logHeader)
              .append(messageSeparator)
              .append(getErrorLevelName(level))
              .append(C_NEW_LINE)
              .append(formatter.format(new Date()));

            if (errValues != null && excId == null) {
              sb.append(messageSeparator)
                .append(C_INFO)
                .append(messageSeparator);

              for (int i = 0; i < errValues.length; i++)
                sb.append(errValues[i]).append(messageSeparator);

            }
            if (errValues != null && excId != null)
                sb.append(messageSeparator)
                  .append(excId)
                  .append(messageSeparator)
                  .append(getLogErrorMessage(excId, errValues));
            if (errValues == null && excId != null) {
                sb.append(messageSeparator)
                    .append(excId)
                    .append(messageSeparator);
                if (exc != null)
                    sb.append(getLogErrorMessage(excId, exc.getErrorValues()));
            }

            // The write is synchronized per Log instance, so a message and its stack trace stay
            // together for calls through the same instance.
            log(sb.toString(), exc);
        }

    }

    /**
     * Actual log method.
     *
     * @param message
     *            Message to be logged to the log.
     */
    private synchronized void log(String message, EngineException exc) {
        if (logOutputStream != null) {
            // A new PrintStream wraps the shared stream on each call and is never closed, so the
            // shared stream stays open for later calls.
            PrintStream out = new PrintStream(logOutputStream);
            out.println(message);

            if (printStackTraceToLog() && exc != null)
                exc.printStackTrace(out);
        }
        else {
            // stdout
            System.out.println(message);

            if (printStackTraceToLog() && exc != null)
                exc.printStackTrace();
        }
    }

    /**
     * Determines if the stack trace should be sent to the log or not.
     *
     * @return True if the stack trace should be printed, False if not.
     */
    private boolean printStackTraceToLog() {
        // Any letter case of "true" enables stack traces.
        return printStackTrace.equalsIgnoreCase(C_TRUE);
    }

}

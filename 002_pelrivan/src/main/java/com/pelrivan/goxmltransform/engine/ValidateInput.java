package com.pelrivan.goxmltransform.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Validate input for format. Validate input for each supported format: EDI,
 * EDIX12, XML, CSV, CDF, JDBC.<br>
 * 
 * @see com.pelrivan.goxmltransform.engine.Xchg
 * @see com.pelrivan.goxmltransform.engine.input
 */
public class ValidateInput {
	/**
	 * Buffered reader object for reading input
	 */
	private BufferedReader inputReader = null;

	/**
	 * Class name used for logging
	 */
	private static final String classname = ValidateInput.class.getName();

	/**
	 * ID for EDI format
	 */
	private static final int EDI = 0;
	/**
	 * ID for EDIX12 format
	 */
	private static final int EDIX12 = 1;
	/**
	 * ID for XML format
	 */
	private static final int XML = 2;
	/**
	 * ID for CDF format
	 */
	private static final int CDF = 3;
	/**
	 * ID for CSV format
	 */
	private static final int CSV = 4;
	/**
	 * ID for JDBC format
	 */
	private static final int JDBC = 5;

	/**
	 * Supported formats. The combination of this array with the above int values
	 * can be used to find out the corresponding ID for a name of the format.<br>
	 * 0 - EDI<br>
	 * 1 - EDIX12<br>
	 * 2 - XML<br>
	 * 3 - CDF<br>
	 * 4 - CSV<br>
	 * 5 - JDBC<br>
	 * 
	 */
	private static final String INPUT_FORMAT[] = new String[] { "EDI", "EDIX12",
			"XML", "CDF", "CSV", "JDBC" };

	/**
	 * debugging enable/disable option
	 */
	public static final boolean DEBUG = true;

	/**
	 * Validate input from file for input format. File is converted to BufferedReader.
	 * 
	 * @param is
	 *            the input file
	 * @param format
	 *            a string specifying the input format, EDI|EDIX12|XML|CDF|CSV
	 * @throws InputException
	 *             if any errors occurs during reading or parsing the input
	 */
	public void validate(File is, String format) throws InputException {
        // The path is logged before the file is opened, so a missing file still leaves a log
        // entry.
        Xchg.log.log(0, new String[]{classname, "validate input", is.toString()}, null);
        try {
            // The reader is kept in the field and passed on to the BufferedReader overload, which
            // reads only the first line.
            inputReader = new BufferedReader(new FileReader(is));
        } catch (FileNotFoundException fnfe) {
            // A missing file becomes InputException code 3, with the path and the system message
            // as its arguments.
            throw new InputException(
                    3,
                    "transform.msg.fileNotFound",
                    new String[] { Xchg.str(is), fnfe.getMessage() });
        }
        validate(inputReader, format);
	}

	/**
	 * Validate input from String for input format. String is converted to BufferedReader.
	 * 
	 * @param is
	 *            the input content
	 * @param format
	 *            a string specifying the input format, EDI|EDIX12|XML|CDF|CSV
	 * @throws InputException
	 *             if any errors occurs during reading or parsing the input
	 */
	public void validate(String is, String format) throws InputException {
		Xchg.log.log(0, new String[]{classname, "validate input", is}, null);
		// A null string is validated as empty input here rather than rejected.
		if (is != null) {
		    inputReader = new BufferedReader(new StringReader(is));
		} else {
			Xchg.log.log(0, new String[]{classname, "input String from input file was NULL"}, null);
		    inputReader = new BufferedReader(new StringReader(""));
		}
		validate(inputReader, format);
	}

	/**
	 * Validate input from BufferedReader for input format.
	 * 
	 * @param is
	 *            the input reader
	 * @param format
	 *            a string specifying the input format, EDI|EDIX12|XML|CDF|CSV
	 * @throws InputException
	 *             if any errors occurs during reading or parsing the input
	 */
	public void validate(BufferedReader is, String format)
			throws InputException {
        Xchg.log.log(0, new String[]{classname, "validate input", is.toString()}, null);
        if (is != null) {
            inputReader = new BufferedReader(is);
        } else {
            Xchg.log.log(3, new String[]{classname, " input Reader from input file was NULL"}, null);
            inputReader = new BufferedReader(new StringReader(""));
        }
        try {
            // Only the first line decides the format; the rest of the input is never read here.
            checkFormat(is.readLine(), format);
        } catch (IOException ioe) {
            // A read failure becomes InputException code 3 with no arguments.
            throw new InputException(3, "transform.msg.inputReadError");
        }
	}

	/**
	 * Check if input matches format.
	 * 
	 * @param input
	 *            a string containing the first line from file
	 * @param format
	 *            a string specifying the input format, EDI|EDIX12|XML|CDF|CSV
	 * @throws InputException
	 *             if any errors occurs during reading or parsing the input
	 */
	private void checkFormat(String input, String format)
			throws InputException {
		Xchg.log.log(0, new String[]{classname,
				"checking input format from first line", input}, null);

		StringTokenizer token;
		int formatID = -1;

		if (format != null) {
			// The name is upper-cased before lookup, so "csv" and "CSV" both match; an unknown
			// name yields -1.
			formatID = getFormatIDForName(format.toUpperCase());
		} else {
			formatID = -1;
		}

		// Empty input has no first line and cannot match EDI, EDIX12, XML, CDF or CSV.
		if (input == null && formatID >= EDI && formatID <= CSV) {
			throw new InputException(3,
					"transform.msg.inputFormatError", INPUT_FORMAT[formatID]);
		}

		// A null or unrecognized format reaches the default case below.
		switch (formatID) {

		// EDI and EDIX12 apply the same test: the first line must begin with ISA, GS or ST. Only
		// the format name in the error differs.
		case EDI:
			if (input.indexOf("ISA") != 0 && input.indexOf("GS") != 0
					&& input.indexOf("ST") != 0) {
				throw new InputException(3,
						"transform.msg.inputFormatError", INPUT_FORMAT[EDI]);
			}
			break;
		case EDIX12:
			if (input.indexOf("ISA") != 0 && input.indexOf("GS") != 0
					&& input.indexOf("ST") != 0) {
				throw new InputException(3,
						"transform.msg.inputFormatError", INPUT_FORMAT[EDIX12]);
			}
			break;
		case XML:
			// The line must start with '<', and its first '>' must be its last character. For
			// example "<a>" passes, "<a>x" fails, and "<a><b>" fails because the first '>' is at
			// index 2, not 5.
			if (input.indexOf("<") != 0 || input.indexOf(">") != input.length() - 1) {
				throw new InputException(3,
						"transform.msg.inputFormatError", INPUT_FORMAT[XML]);
			}
			break;
		case CDF:
			// check to make sure this is not XML
            if (input.indexOf("<") == 0 && input.indexOf(">") == input.length() - 1) {
                throw new InputException(3,
                        "transform.msg.inputFormatError", INPUT_FORMAT[CDF]);
            }
     
			// check to ensure this is not EDI since EDI could look like CDF
			if (input.indexOf("ISA") == 0) {
				// The character right after "ISA" is used as the element separator, e.g. '*' in
				// "ISA*00*...". The count includes "ISA" itself. StringTokenizer skips empty
				// tokens, so adjacent separators count as one.
				token = new StringTokenizer(input, input.substring(3, 4));
				if (token.countTokens() == 17) {
					// must be EDI input since 17 elements
					throw new InputException(
							3,
							"transform.msg.inputFormatError",
							INPUT_FORMAT[CDF]);
				}
			}
			if (input.indexOf("GS") == 0) {
				// For GS the separator is the character at index 2, and 9 tokens, including "GS",
				// mark EDI.
				token = new StringTokenizer(input, input.substring(2, 3));
				if (token.countTokens() == 9) {
					// must be EDI input since 9 elements
					throw new InputException(
							3,
							"transform.msg.inputFormatError",
							INPUT_FORMAT[CDF]);
				}
			}
			if (input.indexOf("ST") == 0) {
				// For ST the separator is the character at index 2, and 3 tokens, including "ST",
				// mark EDI.
				token = new StringTokenizer(input, input.substring(2, 3));
				if (token.countTokens() == 3) {
					// must be EDI input since 3 elements
					throw new InputException(
							3,
							"transform.msg.inputFormatError",
							INPUT_FORMAT[CDF]);
				}
			}
            // CDF input must not contain commas
            if(input.indexOf(",") != -1) {
                // Because of this check, no first line can pass both CDF and CSV.
                throw new InputException(3,
                        "transform.msg.inputFormatError",
                        INPUT_FORMAT[CDF]);
            }
            
			break;
		case CSV:
			// check to make sure this is NOT XML
			if (input.indexOf(",") != -1) {
				// The XML and EDI exclusions apply only once a comma is present; a line without a
				// comma fails below.
				if (input.indexOf("<") == 0
						&& input.indexOf(">") == input.length() - 1) {
					throw new InputException(
							3,
							"transform.msg.inputFormatError", INPUT_FORMAT[CSV]);
				}

				// check to ensure this is not EDI since EDI could look like CSV
				if (input.indexOf("ISA") == 0) {
					// These are the same EDI token counts as the CDF case (17, 9 and 3), so EDI
					// headers that contain commas are also refused as CSV.
					token = new StringTokenizer(input, input.substring(3, 4));
					if (token.countTokens() == 17) {
						// must be EDI input since 17 elements
						throw new InputException(
								3,
								"transform.msg.inputFormatError",
								INPUT_FORMAT[CSV]);
					}
				}
				if (input.indexOf("GS") == 0) {
					token = new StringTokenizer(input, input.substring(2, 3));
					if (token.countTokens() == 9) {
						// must be EDI input since 9 elements
						throw new InputException(
								3,
								"transform.msg.inputFormatError",
								INPUT_FORMAT[CSV]);
					}
				}
				if (input.indexOf("ST") == 0) {
					token = new StringTokenizer(input, input.substring(2, 3));
					if (token.countTokens() == 3) {
						// must be EDI input since 3 elements
						throw new InputException(
								3,
								"transform.msg.inputFormatError",
								INPUT_FORMAT[CSV]);
					}
				}
			} else {
				// A CSV first line must contain at least one comma.
				throw new InputException(3,
						"transform.msg.inputFormatError", INPUT_FORMAT[CSV]);
			}
			break;
		// Any first line is accepted for JDBC, including a null one.
		case JDBC:
			// JDBC input is not checked
			break;
		default:
			// The error carries the format exactly as passed, not upper-cased, or null if none was
			// given.
			throw new InputException(3,
					"transform.msg.notRecognizedFormat", format);
		}
        return;
	}

	/**
	 * Get int value corresponding to the input format from the names in
	 * INPUT_FORMAT.
	 * 
	 * @param formatName
	 *            string specifying the input format, one of the names in
	 *            INPUT_FORMAT
	 * @return the index of the format, or -1 if not supported
	 */
	private int getFormatIDForName(String formatName) {
		// The lookup is exact and case-sensitive. Positions in INPUT_FORMAT must stay aligned with
		// the EDI..JDBC constants, so reordering the array changes which case runs.
		return Arrays.asList(INPUT_FORMAT).indexOf(formatName);
	}
	
	private void debug(String message) {
		if (DEBUG)
			System.out.println(message);
	}

	/**
	 * For development/debugging purposes
	 */	
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("Usage: java ValidateInput fileName format(EDI|EDIX12|XML|CDF|CSV)");
			return;
		}
		ValidateInput vi = new ValidateInput();
		try {
			vi.validate(new File(args[0]), args[1]);
		} catch (InputException ie) {
			// Only a fixed message is printed; the InputException details are dropped.
			vi.debug("Input validate error");
		}
	}


}

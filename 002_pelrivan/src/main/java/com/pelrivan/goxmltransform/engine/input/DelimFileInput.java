package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads delimited text: the first line supplies the field names, and each later line is sent to
 * the engine as one block of field elements.
 */
public class DelimFileInput implements IXchgInput {

	public String delimiter = ",";
	private Xchg engine = null;
	private XchgElement xchgElem = null;
	private List vFieldNames = null;
	private String fileName = null;
	private BufferedReader delimFile = null;
	private boolean namesInitialized = false;
	private boolean outputOneFilePerLine = false;

	private static final String classname = DelimFileInput.class.getName();

	/** Constructors */
	// The constructor will do the following:
	// set the file name (for debugging purposes)
	// open the input file
	public DelimFileInput(String csvFile) throws TransformException {
		Xchg.log.log(0, new String[] { classname, "constructor", csvFile }, null);
		fileName = "CSV String input";

		if (csvFile != null) {
			delimFile = new BufferedReader(new StringReader(csvFile));
		} else {
			throw new TransformException(3, "transform.msg.nullInput", new String[] {classname});
		}
	}

	public DelimFileInput(File csvFile) throws TransformException {

		Xchg.log.log(0, new String[] { classname, "constructor", csvFile.toString() }, null);
		fileName = csvFile == null ? null : csvFile.getName();

		try {
			delimFile = new BufferedReader(new FileReader(csvFile));
		}
		catch(FileNotFoundException fnfe) {
			throw new TransformException(3, "transform.msg.fileLoadProblem", new String[] {"CSV", Xchg.str(csvFile),fnfe.getMessage()});

		}

	}

	public DelimFileInput(BufferedReader inputReader) throws TransformException {

		Xchg.log.log(0, new String[] { classname, "constructor", inputReader.toString() }, null);
		fileName = "CSV Reader Input";

		if (inputReader != null) {
			delimFile = inputReader;
		} else {
			throw new TransformException(3, "transform.msg.nullInput", new String[] {classname});
		}
	}

	// Use this method to set the current delimiter in use. 
	// If no delimiter is set, then assume it is the comma ","
	public void setDelimiter(String aDelimStr) {
		// The delimiter is matched as a literal string and may be longer than one character.
		delimiter = aDelimStr;
	}

	public void close() throws IOException {

		Xchg.log.log(0, new String[] { classname, "close" }, null);
		delimFile.close();
		delimFile = null;
		// Clears the flag so the field names are not reused.
		namesInitialized = false;

	}


	/** return the name of the input */
	public String getName() {
		return fileName;
	}


	/**
	 * used for config.xml options;
	 * no config options in this input as of now
	 */
	public void configure(Map config) {}

	/**
	 * sets-up and calls Xchg.processElement.
	 * For initialization it parses in the input file and collects the
	 * fields' names. For records, records the fields names and text.
	 */
	public boolean process() throws IOException, TransformException {

		Xchg.log.log(0, new String[] { classname, "process" }, null);
		// Don't do anything if no engine has been set

		if (engine == null)
			return false;

		List vNextLine = getNextDelimitedLine(delimFile);

		if (vNextLine == null) {

			return false;

		} else {

			// Intialize the fields with the first not-null properly delimited record
			if (!namesInitialized) {

				while (vNextLine.size() == 0) {
					vNextLine = getNextDelimitedLine(delimFile);
					if (vNextLine == null)
						return false;
				}

				vFieldNames = vNextLine;
				namesInitialized = true;
			}

			// Now that the fields have been defined, we can process each 
			// subsequent properly delimited line as "blocks" of XML data.
			String fieldName;
			String fieldVal;
			int numFields = vFieldNames.size();
			List listContext = new ArrayList();

			while ((vNextLine = getNextDelimitedLine(delimFile)) != null) {

				// Every data line must have exactly as many fields as the name line. Otherwise the
				// fields are reported with a "::" before each, so "a,b" shows as "::a::b".
				if (vNextLine.size() != numFields) {
					StringBuffer lineString =  new StringBuffer();
					Iterator field_it = vNextLine.iterator();
					while (field_it.hasNext()) {
						lineString.append("::").append((String) field_it.next());
					}
					throw new TransformException(3, "transform.msg.wrongNumberOfFields", new String[]{lineString.toString(), new Integer(vFieldNames.size()).toString() });
				
				} else {
			
					// The start marker reuses listContext. It is empty for the first line; after
					// that it is the list given to the previous line's last field.
					xchgElem = new XchgElement("DUMMY",null,listContext);
					xchgElem.setIsStart(true);
					engine.processElement(xchgElem);
				}
				
				for (int i = 0; i < numFields; i++) {

					// Names and values both pass through deQuoteInput on every line, so an
					// override changes both.
					fieldName = deQuoteInput((String) vFieldNames.get(i));
					fieldVal  = deQuoteInput((String) vNextLine.get(i));
					Xchg.log.log(0, new String[] { fieldName,fieldVal }, "transform.msg.inputProcessValue");
					// Each field element gets its own context list.
					listContext = new ArrayList();
					xchgElem = new XchgElement(fieldName,fieldVal,listContext);
					engine.processElement(xchgElem);
				}

				// The end marker shares the last field's context list, which the next line's start
				// marker then reuses.
				xchgElem = new XchgElement("DUMMY",null,listContext);
				xchgElem.setEndOfBlock(true);
				engine.processElement(xchgElem);

				// In one-file-per-line mode, processing stops after a single block and returns
				// false.
				if (this.outputOneFilePerLine) {
					return false;
				}
			}
		}
		// Returns true only after every remaining line has been sent as a block.
		return true;
	}

	// Read the next line and split it into fields at the delimiter
	public List getNextDelimitedLine(BufferedReader aReader) throws IOException {

		String vNextLine;

		if ((vNextLine = aReader.readLine()) == null) {
			return null;
		} else {

			List vectorOfFields = new ArrayList();
			String vToAdd;
			int i = -1;

			// Get the next delimited field and add it to the vector
			while (vNextLine != null) {

				// With ",", "a,,b," splits into ["a","","b",""] and an empty line gives [""]. A
				// line that is read never yields an empty list.
				if ((i = vNextLine.indexOf(delimiter)) != -1) {
					if (i > 0) {
						vToAdd = vNextLine.substring(0,i);
					} else {
						vToAdd = "";
					}
					vNextLine = vNextLine.substring(i + delimiter.length());
					vectorOfFields.add(vToAdd);

				} else {

					vToAdd = vNextLine;
					vNextLine = null;
					vectorOfFields.add(vToAdd);
				} 
			}   
			return vectorOfFields;
		}
	}
	
	// This method is designed for overriding in order to define special 
	// processing rules for removing quotes or perhaps additional reformatting
	public String deQuoteInput(String aStr) {
		
		return aStr;
	}
	    
	/** sets the Xchg engine */
	public void setEngine(Xchg aEngine) {
		Xchg.log.log(0, new String[] { classname, "setEngine", aEngine.toString() }, null);
		engine = aEngine;
	}
}

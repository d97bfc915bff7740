/*
 * Reads X12 EDI data from a reader, a file or a string, splits it into segments and fields, and
 * sends each field to an Xchg engine as XchgElement open, data and close events shaped by
 * dictionary trees. process() drives the work: getEDISeparator peeks at the field separator,
 * readLine and getNextEDILine cut segments into field lists, processHeaderLine handles the ISA/GS
 * and GE/IEA envelope against a header dictionary, and each ST..SE transaction set is matched
 * against a dictionary chosen by its set ID. The shared field lastSegment holds the current
 * dictionary position, so closeOldAndOpenNewContexts can close the contexts being left and open
 * the ones being entered. setEngine must be called before process, and configure sets the segment
 * delimiter, a custom dictionary and validation. getAllEDIFields and getListOfTransactionSets read
 * the same reader to its end, so they consume input that process would otherwise see.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.util.edi.EDIDictionaryManager;
import com.pelrivan.util.edi.EDIValidationException;
import com.pelrivan.util.edi.EDIXMLElement;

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
import java.util.Vector;

public class EDIX12Input implements IXchgInput {
	/**
	 * Field separator found by getEDISeparator; it stays 0 until that method runs, and becomes '*'
	 * when the input starts with none of the known tags.
	 */
	private char inputSeparator = 0;
	/**
	 * Segment terminator; when null or empty, readLine falls back to BufferedReader.readLine and
	 * its ordinary line endings.
	 */
	private String lineSeparator = null;
	boolean validateEDIData = false;
	private BufferedReader ediReader = null ;
	private String fileName = null ;
	/**
	 * Dictionary root for lastSetID, reused while consecutive ST segments carry the same set ID.
	 */
	private EDIXMLElement lastDictionary = null;
	/**
	 * Dictionary node of the most recently processed segment (or a dictionary root right after
	 * resetDictionary); its context path is compared with the next segment's to decide which
	 * contexts to close and open.
	 */
	private EDIXMLElement lastSegment = null;
	private EDIXMLElement header = null;
	private EDIDictionaryManager dictionaryManager = new EDIDictionaryManager();
	/**
	 * Used both as the dictionary lookup key and as the standard the header dictionary must
	 * declare.
	 */
	protected String MY_FORMAT="X12"; 
	private String lastSetID = null;
	private Xchg engine = null ;
	private XchgElement xchgElem = null;
	/**
	 * These constants index aEDITags, e.g. TRANSACTION_START (2) gives "ST" and GROUP_END (4)
	 * gives "GE".
	 */
	public static final int UNKNOWN_TAG = -1 ;
	public static final int TRANSPORT_START = 0 ;	
	public static final int GROUP_START = 1 ;
	public static final int TRANSACTION_START = 2 ;
	public static final int TRANSACTION_END = 3 ;
	public static final int GROUP_END = 4 ;
	public static final int TRANSPORT_END = 5 ;

	private static final String[] aEDITags = {"ISA","GS","ST","SE","GE","IEA"} ;

	private static final String classname = EDIX12Input.class.getName();

	protected String getSegmentName(int which){
		// Indexes outside 0..5 give null; callers such as getEDISeparator call length() on the
		// result, so the six defined indexes must always yield a name.
		if (which >=0 && which < aEDITags.length)
			return aEDITags[which];
		else
			return null;
	}

	public EDIX12Input(BufferedReader fileReader) throws TransformException {
		// Logging calls toString on the argument, so a null reader fails here with a
		// NullPointerException.
		Xchg.log.log(0,new String[]{classname, "constructor",fileReader.toString()},null);

		ediReader = fileReader;
		fileName = "EDI Reader input";
	}
	
	public EDIX12Input(File file) throws TransformException {
		Xchg.log.log(0,new String[]{classname, "constructor",file.getPath()},null);
		try{

		    fileName = file.getName();
			ediReader = new BufferedReader(new FileReader(file));
		}catch (FileNotFoundException fnfe){
	       // A missing file is reported as a TransformException that carries the path and the
	       // cause message.
	       throw new TransformException(3,"transform.msg.fileLoadProblem",new String[]{"EDI",file.getPath(), fnfe.getMessage()});
		}
	}

	/**
	 * Constructor that takes string as argument
	 */
	public EDIX12Input(String ediMessage) {

		Xchg.log.log(0,new String[]{classname, "constructor"},null);

		ediReader = new BufferedReader(new StringReader(ediMessage));
		fileName = "EDI String input";
	}

	public void close() throws IOException {

		Xchg.log.log(0,new String[]{classname, "close",String.valueOf(ediReader)},null);

		if (ediReader != null) {
			ediReader.close();
		}
		// Clearing the reader makes later process, getAllEDIFields and getListOfTransactionSets
		// calls fail with transform.msg.nullInput.
		ediReader = null;
	}

    /**
     * This method determines the appropriate field separator for the EDI input.
     */
    public void getEDISeparator(BufferedReader in) throws IOException, ControlException {
		// Default kept when the first characters match none of ISA, ST or GS.
		inputSeparator = '*';
		String transportName = getSegmentName(TRANSPORT_START);
		String groupName = getSegmentName(GROUP_START);
        String transactionStart = getSegmentName(TRANSACTION_START);

        if (in == null) {
        	throw new ControlException(ControlException.END_OF_INPUT) ;
        }
        // The mark lets in.reset() at the end rewind, so the peeked characters are read again as
        // part of the first segment.
        in.mark(5);
        char[] charBuf = new char[5];
        // At least four characters are required; with fewer the input counts as ended.
        if (in.read(charBuf, 0, 5) >= 4) {
			// see if first tag matches the transport header ISA, the group GS or
			// the transaction ST.


			int found = -1;
			// check for transport header
			for (int i =0; (i < charBuf.length) && (i < transportName.length()); i++) {
				if (charBuf[i] != transportName.charAt(i)) {
					found = -1;
					break;
				}
				else
				found = i+1;
			}
			if (found == -1) {
				// if start transaction
				for (int i = 0;(i < charBuf.length) &&  (i < transactionStart.length()); i++) {
					if (charBuf[i] != transactionStart.charAt(i)) {
						found = -1;
						break;
					}
					else
						found = i+1;
				}
			}
			if (found == -1) {
				// check for group
				for (int i = 0; (i < charBuf.length) && (i < groupName.length()); i++) {
					if (charBuf[i] != groupName.charAt(i) ) {
						found = -1;
						break;
					}
					else
						found = i+1;
				}
			}

			// found is at most 3, which is always inside the 4 or 5 characters read.
			if (found != -1)
				inputSeparator = charBuf[found];
        }
        else {
        	throw new ControlException(ControlException.END_OF_INPUT) ;
        }

        in.reset();
    }
	public void setLineSeparator(String newS){
		lineSeparator = newS;
	}
	public String readLine(BufferedReader in)throws IOException{
		// Custom terminator mode: characters are read one at a time until the terminator is seen,
		// and the collected text is returned trimmed.
		if (lineSeparator != null && lineSeparator.length() >= 1){
			StringBuffer lineSoFar = new StringBuffer();

			try{
				while (true){
					int bufInt = in.read();
					char buf = (char) bufInt;
					// End of stream is signalled by throwing into the outer catch; a buffer
					// holding only whitespace is dropped so the caller sees null.
					if (bufInt < 0){
            			if (lineSoFar.toString().trim().length() < 1) lineSoFar = null;
            			throw new IOException("Done reading");
          			}
					// A one-character terminator ends the segment at once; a longer one is
					// confirmed by reading ahead, e.g. for "~\n" one more character is read and
					// compared.
					if (buf == lineSeparator.charAt(0)){
						if (lineSeparator.length() < 2){
							return lineSoFar.toString().trim();
						}
						else{
							try{
              					// The mark spans the lookahead so a failed match can rewind to
              					// just after the first terminator character.
              					in.mark(lineSeparator.length());

    	  						char moreBuf[] = new char[lineSeparator.length()];

	              				//read all but the first one
          	    				in.read(moreBuf,1,lineSeparator.length()-1);
            			  		//set 0 to buf so we can line it up
              					moreBuf[0] = buf;

              					// On a mismatch the stream is reset and control falls through to
              					// append buf, so the first terminator character becomes ordinary
              					// data.
              					if (lineSeparator.equals(new String(moreBuf,0,lineSeparator.length()))){
                					//done with segment
                					return lineSoFar.toString().trim();
              					}else{
                					//not equal, need to backup
                					in.reset();
              					}
            				}
            				//reached end of stream abruptly
            				catch (IOException ioe){
              				    // If the lookahead read fails, the pending character is kept and
              				    // the partial segment is returned as the last one.
              				    lineSoFar.append(buf);
              					//we have reached the end of the file abruptly
              					return lineSoFar.toString().trim();
            				}
          				}
        			}
				lineSoFar.append(buf);
      			}

      		}catch (IOException ioe){
        	// null only when nothing but whitespace was read before the end; otherwise the final
        	// unterminated segment is returned.
        	if (lineSoFar == null){
          		return null;
   	        }else{
     	     	//we have already consumed some data
         		//but we want it to seem an EOF so that we can return a line
         		return lineSoFar.toString().trim();
          	}
        }
    }else{
		// Without a custom terminator each physical line is one segment.
		return in.readLine(); //just call defaults
    }
  }
	public String getName() {

		Xchg.log.log(0,new String[]{classname, "getName"},null);
		return fileName;
	}

	/**
	 * Copies in iteration order so each returned line keeps its field order.
	 */
	private static Vector copyListToVector(List al){
		Vector vecToReturn = new Vector();
	    Iterator i = al.iterator();
        while (i.hasNext()){
        	vecToReturn.add(i.next());
    	}
    	return vecToReturn;	
	}

	/**
	 * Reads all remaining lines of the input.
	 * <p>
	 * @return vector of the lines in input order, each line a vector of its fields
	 */
	public Vector getAllEDIFields() throws TransformException {
    
		if (ediReader == null) {
			throw new TransformException(3,"transform.msg.nullInput");
		}
		Vector vectorToReturn = new Vector();
		List aEDILine = null;
	
		try{
			// The separator must be known before any line is split; too little input raises
			// ControlException and the vector is returned empty.
			getEDISeparator(ediReader);
			aEDILine = getNextEDILine(ediReader, inputSeparator);
			while (aEDILine != null){
				Vector vEDILine = copyListToVector(aEDILine);
				vectorToReturn.add(vEDILine);
				aEDILine = getNextEDILine(ediReader, inputSeparator);
			}
		}catch (ControlException ce) {
			// transport problem
		}catch (IOException ioe) {
			throw new TransformException(3,"transform.msg.dataInputException");
		}
		return vectorToReturn;

	}


	/**
	 * Collects the distinct set IDs of ST segments in first-seen order; e.g. ST*850, ST*810,
	 * ST*850 gives [850, 810].
	 */
	public List getListOfTransactionSets() throws TransformException {
    
		if (ediReader == null) {
			throw new TransformException(3,"transform.msg.nullInput");
		}
		List listToReturn = new ArrayList();
		List aEDILine = null;
	
		try{
			getEDISeparator(ediReader);
			aEDILine = getNextEDILine(ediReader, inputSeparator);
			while (aEDILine != null){
				if(aEDILine.get(0).equals(getSegmentName(TRANSACTION_START))){
					String setID = processSetIDField(aEDILine);
					// indexOf uses equals, so repeated set IDs are kept only once.
					if (listToReturn.indexOf(setID) == -1) {
						// had not been encountered before
						listToReturn.add(setID);
					}
				}
				aEDILine = getNextEDILine(ediReader, inputSeparator);
			}
		}catch (ControlException ce) {
			// transport problem
		}catch (IOException ioe) {
			throw new TransformException(3,"transform.msg.dataInputException");
		}
		return listToReturn;
	}

	protected String processSetIDField(List aEDILine){
		// The set ID is the first field after the tag, e.g. "850" from "ST*850*0001"; subclasses
		// can override this to read another position.
		return (String)aEDILine.get(1);
	}

	/**
	 * Splits one segment on the separator, keeping empty fields: "N1**AB" gives ["N1", "", "AB"]
	 * and "REF*X*" gives ["REF", "X", ""]; returns null at end of input.
	 */
	public List getNextEDILine(BufferedReader in, char separator) throws IOException{
		List vectorOfFields = null;
		String nextLine;
        int start=0, len=0;
     
		if ((nextLine = readLine(in)) != null){
	    	vectorOfFields = new ArrayList();

			char[] nextLineChars = nextLine.toCharArray();
			for (int i = 0; i < nextLineChars.length; i++){
				if (nextLineChars[i] == separator){
					len = i-start;
					//avoid index out of bounds with empty element
					if (len < 0) len = 0;
					vectorOfFields.add(new String(nextLineChars, start, len));
					start = i+1;
				}
			}//end looping characters
			// The text after the last separator is always added, so a line with no separator
			// yields one field, the tag itself.
			len = nextLineChars.length-start;
			//avoid index out of bounds with empty element
			if (len < 0) len = 0;
			vectorOfFields.add(new String(nextLineChars, start, len));
		}
      	return vectorOfFields;
	}
	
	public void configure(Map inputConfig) throws TransformException{
		// A missing SEGMENTDELIMITER sets null, which keeps readLine's ordinary line mode.
		setLineSeparator((String)inputConfig.get("SEGMENTDELIMITER"));
		String value = null ;
	  	value = (String) inputConfig.get("STRUCTURE");
		if(value != null){
		  	// STRUCTURE names a dictionary file registered with the manager before any lookup.
		  	dictionaryManager.registerCustomDictionary(new File(value));
		}
		value = (String) inputConfig.get("VALIDATE");
		try{
			if (value != null && value.length() > 0) {
		  		// "true" in any letter case turns validation on; any other non-empty value turns
		  		// it off.
		  		validateEDIData = new Boolean(value).booleanValue();
			}
		}catch(Exception e){
			throw new TemplateException(2,"transform.msg.invalidValue", new String[]{"VALIDATE", value});
		}

  	}

	/**
	 * Called on each ST segment; it switches dictionaries only when the set ID changes and throws
	 * when no dictionary exists for that ID.
	 */
	private void resetDictionary(List nextEDILine) throws TransformException{
		String newSetID = processSetIDField(nextEDILine);
		if(!newSetID.equals(lastSetID)){
			lastDictionary = dictionaryManager.getDictionary(MY_FORMAT,newSetID);

			if(lastDictionary == null){
				System.err.println("Could not find " + MY_FORMAT + " dictionary for type " + newSetID);
				//log exception..return before going further
				throw new TransformException(3,"transform.msg.fileLoadProblem", new String[]{"EDI",MY_FORMAT});
			}
			lastSetID = newSetID;
		}
		//open all contexts, empty data
		if(lastSegment != null){
			try{
			   closeOldAndOpenNewContexts((EDIXMLElement)lastDictionary.getChildren().get(0));

			}catch(Exception eve){
				;
			}
		}
		// Resetting to the root lets the following processEDILine look up the ST segment from the
		// top of the dictionary.
		lastSegment = lastDictionary;

	}

	/**
	 * A line whose tag equals segment is processed against the header dictionary and the next line
	 * is returned; a line with another tag comes back unchanged and nothing is read; a null or
	 * empty line makes it read one more line.
	 */
	private List processHeaderLine(List line, String segment) throws IOException, TransformException{
        if (line != null && line.size() > 0){
        	if (((String)line.get(0)).equals(segment)){
        		if(header == null){
					// The header dictionary is loaded once and then reused for all four envelope
					// segments.
					header = dictionaryManager.getHeader(MY_FORMAT);
        		}
        		checkHeaderType();
       			lastSegment = header;
       			processEDILine(line, segment);
       			line = getNextEDILine(ediReader, inputSeparator) ;
       		}
        }else{
			line = getNextEDILine(ediReader, inputSeparator) ;
       	}
       	return line;
	}
	protected void checkHeaderType() throws TransformException{
	        if (header != null){
	        	String standard = header.getStandard();
				// there is a problem where dictionary contains wrong standard
				// for conversion.  Check/error out!
				if (standard != null && (!MY_FORMAT.equals(standard.toUpperCase()))){
					throw new TransformException(4, "transform.msg.EDIWrongStandard", new String[]{MY_FORMAT,standard});
				}
			}
	}
	public boolean process() throws IOException, TransformException, ControlException {
		Xchg.log.log(0,new String[]{classname, "process"},null);
		// setEngine must have been called, and the reader must still be open.
		if(engine == null || ediReader == null) {
			throw new TransformException(3,"transform.msg.nullInput");
		}
		List nextEDILine = null;
		String type = "" ;

		// try to process = if cannot parse anything throws ControlException
		getEDISeparator(ediReader);
		nextEDILine = getNextEDILine(ediReader, inputSeparator);
		// ISA then GS are consumed when present; if a line has another tag it is passed on
		// unchanged to the loop.
		nextEDILine = processHeaderLine(nextEDILine, getSegmentName(TRANSPORT_START));
		nextEDILine = processHeaderLine(nextEDILine, getSegmentName(GROUP_START));
		while(nextEDILine != null){
			type = (String)nextEDILine.get(0);
			// Each ST starts a set that runs through its matching SE inclusive; when the inner
			// loop breaks, the line after SE has already been read.
			if (getSegmentName(TRANSACTION_START).equals(type)){
				//ST: load the dictionary for the transaction set,
				//then add all segments until type == "SE"
				resetDictionary(nextEDILine);
				while (nextEDILine != null){
					type = (String)nextEDILine.get(0);
					processEDILine(nextEDILine, type);
					nextEDILine = getNextEDILine(ediReader, inputSeparator);
					if(type.equals(getSegmentName(TRANSACTION_END)) ){
						break;
					}
				}
			}else if (getSegmentName(GROUP_END).equals(type) || getSegmentName(TRANSPORT_END).equals(type)){
				break;
			}else{

				// no transaction start, error out
				throw new TransformException(4,"transform.msg.ediTxnStartMissing", type);
			}
		}
		//make single call to close all open contexts
		if(lastSegment != null){
			//close all segments
			Iterator lastSegContextI = lastSegment.getContext(true).iterator();
			// Closes innermost first and stops when one element remains, so the outermost context
			// stays open; for a path [A,B,C] it closes C, then B.
			List lastContext = new ArrayList();
			while(lastSegContextI.hasNext()){
				lastContext.add(new XchgElement((String)lastSegContextI.next(),null,null));
			}
			int i=0;
			while(i < (lastContext.size()-1)){
				sendDummyData(lastContext);
				handleContext(lastContext, false);
				lastContext.remove(lastContext.size()-1);
			}
		}

		// The group and interchange trailers go through the header dictionary just as ISA and GS
		// do.
		nextEDILine = processHeaderLine(nextEDILine, getSegmentName(GROUP_END));
		nextEDILine = processHeaderLine(nextEDILine, getSegmentName(TRANSPORT_END));

		//send end block
		xchgElem = new XchgElement("DUMMY",null,new ArrayList());
		xchgElem.setEndOfBlock(true);
		engine.processElement(xchgElem);

		return true;

	}
	protected void sendDummyData(List context) throws IOException,TransformException {
		//send dummy data, cloning the list of elements + last element
		List contextClone = (List)((ArrayList)context).clone();
		String contextName = ((XchgElement)contextClone.get(contextClone.size()-1)).getName();
		contextClone.remove(contextClone.size()-1);

		xchgElem = new XchgElement(contextName," \n",contextClone);
		engine.processElement(xchgElem);
	}
	/**
	 * For an open event the last element is named and the rest form its context; for a close event
	 * the context keeps the closing element itself, and endOfBlock marks it.
	 */
	protected void handleContext(List listContext, boolean open) throws IOException,TransformException{

		// The cast requires callers to pass an ArrayList.
		List contextClone = (List)((ArrayList)listContext).clone();
		String contextName = ((XchgElement)contextClone.get(contextClone.size() -1)).getName();
		if(open){
			contextClone.remove(contextClone.size() -1);
		}
		xchgElem = new XchgElement(contextName, null, contextClone);
		if (open) {
			xchgElem.setIsStart(true);
		}
		else {
			//no data to store, this is empty to trigger close of the context with no data
			xchgElem.setEndOfBlock(true);
		}
		engine.processElement(xchgElem);
	}
	private void processEDILine(List line, String type) throws IOException, TransformException
	{
		if(lastSegment == null){
				throw new TransformException(4,"transform.msg.DictionaryInvalid");
		}
		try{
			// The segment is looked up relative to the last position, so a tag the dictionary does
			// not allow at that point raises EDIFieldInvalid with the current path.
			EDIXMLElement segment = lastSegment.getSegment(type) ;
			if (segment == null){
				throw new TransformException(4,"transform.msg.EDIFieldInvalid",new String[]{lastSegment.getContextString(true)+"/"+type});
			}
			closeOldAndOpenNewContexts(segment);
			// Marks the segment as present even when it carries no fields.
			segment.setData("EXISTS");

			List listContext = null;
			EDIXMLElement element = null ;
			// Fields are matched to dictionary elements by position, starting after the tag; e.g.
			// "N1*ST*Name" maps to elements 1 and 2, and a field with no element raises an error.
			for (int i = 1 ; i < line.size();i++)
			{
				String data = line.get(i).toString();
				element = segment.getElement(type, i) ;
				if (element == null){
					throw new TransformException(4,"transform.msg.EDIFieldInvalid",new String[]{lastSegment.getContextString(true)+"/"+type+"/"+(new Integer(i)).toString()});
				}
				listContext = handleElement(type, data, element);

			}
			lastSegment = segment;

			// send empty data to close segment
			if(listContext != null && listContext.size() > 0){
				sendDummyData(listContext);
				handleContext(listContext, false);
				if(validateEDIData){
					// With validation on, the segment's children are checked and then cleared
					// before the next occurrence.
					lastSegment.validateChildren();
					lastSegment.resetChildren();
				}
			}
		}catch (EDIValidationException e) {
			throw new TransformException(4,"transform.msg.EDIFieldInvalid",new String[]{e.getMessage()});
		}

	}
	private void closeOldAndOpenNewContexts(EDIXMLElement segment) throws IOException, TransformException, EDIValidationException{

      	// i ends as the length of the shared prefix of the old and new context paths.
      	List oldContext = lastSegment.getContext(true);
      	List newContext = segment.getContext(true);
      	int i = 0 ;

      	for (; (i < oldContext.size()) && (i < newContext.size()) ; i++){
	  		if (!oldContext.get(i).equals(newContext.get(i))){
	      		break;
	  		}
      	}
	  	//if newSegment occurs before oldSegment and has same context, do not close Complex
	  	if(lastSegment.getNumber() > segment.getNumber() && i > 0 && i == oldContext.size()){
			i--;
		}
	  	int openNew = i;
      	if(i < oldContext.size() ) {
  			//Need to close the old context because a new context is starting
	      	List tmpContext = new ArrayList();
		    Iterator c = oldContext.iterator();
            while (c.hasNext()){
            	tmpContext.add(new XchgElement((String)c.next(),null,null));
    	}

			//going backwards so we save off the nodes and do validation
			//if validation is needed. Start at the current node (BOTTOM) and start closing
			//all the contexts in inner->outer order
  			EDIXMLElement currentNode = (EDIXMLElement)lastSegment.getParent();
			EDIXMLElement lastCurrentNode = null;
	      	// Contexts are closed inner to outer while currentNode climbs the parent chain, so
	      	// lastCurrentNode ends at the outermost node that was closed.
	      	for (; i < oldContext.size(); i++){
				sendDummyData(tmpContext);
				handleContext(tmpContext, false);
	    		tmpContext.remove(tmpContext.size()-1);
				lastCurrentNode = currentNode;
				currentNode = (EDIXMLElement)currentNode.getParent();
      		}
			//do validation of the outermost node that just closed if valid checking enabled
  		    if(validateEDIData && lastCurrentNode != null){
  				lastCurrentNode.validateChildren();
  				lastCurrentNode.resetChildren();

  			}
     	}
		// The segment's own ID is appended so the segment itself is opened as the innermost
		// context.
		newContext.add(segment.getID());
		//to maintain proper segment name for open contexts
      	if(openNew < newContext.size()) {
		      //open all new contexts
			  List tmpContext = new ArrayList();
			  int j = 0;
			  Iterator c = newContext.iterator();
            // The first openNew entries are still-open contexts and are copied without events;
            // each later entry gets an open event, e.g. openNew 1 on [TX,L1,N1] opens L1 and then
            // N1.
            while (j < openNew && c.hasNext()){
            	tmpContext.add(new XchgElement((String)c.next(),null,null));
            	j++;
    		}
            while (j < newContext.size() && c.hasNext()){
              	tmpContext.add(new XchgElement((String)c.next(),null,null));
	          	handleContext(tmpContext, true);
              	j++;
	        }//end while looping contexts
      	}
		
	}

	/**
	 * Each field is sent as three events: open of the field under its element's context, the data
	 * element, and a close.
	 */
	List handleElement(String type, String data, EDIXMLElement element) throws TransformException, IOException{
		String fieldName = element.getProperty("ID");
		Xchg.log.log(0,new String[]{fieldName,data},"transform.msg.inputProcessValue");

		List listContext = new ArrayList();
		Iterator c = element.getContext(true).iterator();
        while (c.hasNext()){
        	listContext.add(new XchgElement((String)c.next(),null,null));
		}//end while looping contexts

		List contextClone = (List)((ArrayList)listContext).clone();
		contextClone.add(new XchgElement(fieldName,null,null));
		handleContext(contextClone, true);

		xchgElem = new XchgElement(fieldName,data,listContext);
		engine.processElement(xchgElem);

		handleContext(contextClone, false);

		//set disk copy
		element.setData(data);
		// Returns the field's enclosing context so processEDILine can close the segment after its
		// last field.
		return listContext;
	}

	public void setEngine(Xchg engine) {

		// Logging calls toString on the engine, so a null engine fails here.
		Xchg.log.log(0,new String[]{classname, "setEngine",engine.toString()},null);
		this.engine = engine ;

  	}

}

package com.pelrivan.goxmltransform.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A reader of X12 files.
 * Decomposes the X12 file into its individual components.
 */
public class EDIMsgDecomposer {
	
	/**
	 * A null value makes readLine use BufferedReader.readLine line endings; otherwise lines end
	 * only at this exact character sequence.
	 */
	String lineSeparator = null;

	
    /**
     * The vector of EDIFunctionGroups in the X12 file.
     */
    List ediFuncGroups;
    
    //ISA Authorization Data Elements
    String authCode;
    String authInfo;
    String securityCode;
    String securityInfo;
    
    // ISA Sender Information Elements
    String interchangeID1;
    String senderID;
    
    // ISA Recipient Information Elements
    String interchangeID2;
    String receiverID;
    
    // ISA DateTime of interchange Elements
    String date;
    String time;
    
    // ISA Interchange Control Elements
    String controlID;
    String controlVersion;
    String controlNumber;
	String reqCode;
	String usageIndicator;
	char compSeparator;
	
	/**
	 * Contains all of the elements in the ISA Interchange Header line.
	 */
	List ISAElements;
	/**
	 * Contains all of the elements in the IEA Interchnge Trailer line.
	 */
	List IEAElements;
	
    
    /**
     * The BufferedReader used to read the X12 file.
     */
    private BufferedReader ediMsg;  

    /**
     * Tag code.
     */
    public static final int UNKNOWN_TAG = -1;
    /**
     * Tag code.
     */
    public static final int ISA = 0;
    /**
     * Tag code.
     */
    public static final int GS = 1;
    /**
     * Tag code.
     */
    public static final int ST = 2;
    /**
     * Tag code.
     */
    public static final int SE = 3;
    /**
     * Tag code.
     */
    public static final int GE = 4;
    /**
     * Tag code.
     */
    public static final int IEA = 5;
    
    /**
     * EDI segment identifiers, indexed by tag code.
     */
    private static final String aEDITags[] =
        { "ISA", "GS" ,"ST", "SE", "GE", "IEA" } ;    

    /**
     * The field separator used in the document.
     */
    private char separator;  
    public static final boolean DEBUG = true;
    
	//For tracing purposes...
    private static final String classname = EDIMsgDecomposer.class.getName();

    /**
     * Constructs a reader for the given EDI message.  Decomposes the message into its itty bitty pieces.
     *
     * @param inputMsg     File object representing the access to the EDI message to read.
     *
     * @throws EDIMsgException     if an EDI transaction format violation 
     *                             is detected.
     */
    public EDIMsgDecomposer(File inputMsg) throws EDIMsgException {
    	Xchg.log.log(0, new String[] { classname, "constructor", inputMsg.toString() }, null);      	
        ediFuncGroups = new ArrayList();

        // The reader is still open after process() returns; close() releases it. Read errors
        // inside process() surface as ediMessageReadError, not as fileLoadProblem.
        try {
        	ediMsg = new BufferedReader(new FileReader(inputMsg));
        	process();
        } catch (FileNotFoundException fnfe) {
        	throw new EDIMsgException(3, "transform.msg.fileLoadProblem",
		          new String[] { inputMsg.toString() });
        } 
        
        
    }
    
    
    /**
     * Constructs a reader for the given EDI message.
     *
     * @param inputMsgContent     the EDI message String to read.
     *
     * @throws EDIMsgException     
     */
    public EDIMsgDecomposer(String inputMsgContent) throws EDIMsgException {            
	
    	Xchg.log.log(0, new String[] { classname, "constructor", inputMsgContent}, null);        	    	
    	ediFuncGroups = new ArrayList();    	    	
    	
    	// A null input is parsed as an empty message, so process() then throws separatorNotFound.
    	if (inputMsgContent != null) {
    		ediMsg = new BufferedReader(new StringReader(inputMsgContent));
    	} else {
    		Xchg.log.log(0, new String[] { classname, "input EDI Message String was NULL"}, null);         
    		ediMsg = new BufferedReader(new StringReader(""));  // empty String.
    	}
        process();
        
    }
    
    
    /**
     * Constructs a reader for the given EDI message.
     *
     * @param inputMsgReader      Input Reader object representing the Stream of the EDI
     *                     Message to read.
     *
     * @throws EDIMsgException     if an EDI transaction format violation 
     *                             is detected.
     *
     */
    public EDIMsgDecomposer(Reader inputMsgReader) throws EDIMsgException {
        	    	

	   	Xchg.log.log(0, new String[] { classname, "constructor", String.valueOf(inputMsgReader)}, null);      	
    	ediFuncGroups = new ArrayList();    	    	

    	// A null Reader is logged at level 3, while the String constructor logs its null case at
    	// level 0. Both end in separatorNotFound.
    	if (inputMsgReader != null) {
    	   	ediMsg = new BufferedReader(inputMsgReader);
    	} else {
    		Xchg.log.log(3, new String[] { classname, " input Reader for EDI Message was NULL"}, null);         
    		ediMsg = new BufferedReader(new StringReader(""));  // empty String.
    	}
        
    	process();
    	
    }        
    
    /**
     * Closes the BufferedReader object associated with the EDI message 
     * input stream.
     *
     * @throws java.io.IOException     Input/output error.
     */
    public void close() throws IOException {        
        if (ediMsg != null) {
            ediMsg.close();
        }
        Xchg.log.log(0, new String[] { classname, "close" }, null);      
    }
    
    /**
     * Specifies a new line sepatator.
     * @param newS	new line separator String
     */
    public void setLineSeparator(String newS) {
    	// Every constructor has finished parsing before this can be called, so it only changes
    	// later readLine calls.
    	lineSeparator = newS;
    }    
    
    /**
     * @return all of the elements of the ISA segment
     */
    public List getISAElements() {
    	return ISAElements;
    }
    
    /**
     * @return all of the elements of the IEA segment
     */
    public List getIEAElements() {
    	return IEAElements;
    }
    

    
    /**
     * With a multi-character separator, the first character triggers a look-ahead of the remaining
     * ones. On a mismatch the reader is reset and the character is kept as data. For separator
     * "~\n", the input "AB~\nCD" gives "AB" and then "CD". At end of stream a non-empty partial
     * line is returned, and null only when nothing was read. An empty segment between two
     * separators returns "".
     */
    public String readLine(BufferedReader in) throws IOException {
    	
    	if (lineSeparator == null) {
    		return in.readLine();
    	}
    	
    	char buf;
    	char[] moreBuf;
    	StringBuffer lineSoFar = new StringBuffer();
    	
    	try {
    		
    		while (true) {
	    		int next = in.read();
	    		if (next == -1) {
	    			// end of stream
	    			return lineSoFar.length() > 0 ? lineSoFar.toString() : null;
	    		}
	    		buf = (char)next;
	    		if (buf == lineSeparator.charAt(0)) {
	    			if (lineSeparator.length() < 2) {
	    				return lineSoFar.toString();
	    			} else {
	    				try {
		    				// The limit equals the separator length and only length-1 characters
		    				// are read, so reset() stays valid.
		    				in.mark(lineSeparator.length());
	    			    	moreBuf = new char[lineSeparator.length()];
	    			    	// Near end of stream fewer characters may arrive. The unfilled slots
	    			    	// keep '\0', the comparison fails and the reader is reset.
	    			    	in.read(moreBuf, 1, lineSeparator.length() - 1);     // rest of the separator
	    			    	moreBuf[0] = buf;          // set first char.
	    			    	if (lineSeparator.equals(new String(moreBuf, 0, lineSeparator.length()))) {
	    			    		return lineSoFar.toString();
	    			    	} else {
	    			    		in.reset();
	    			    	}
	    				} catch (IOException ioe) { 
	    					lineSoFar.append(buf);
	    					return lineSoFar.toString();
	    				}
	    			} 
	    		}
	    		
	    		lineSoFar.append(buf);
    		}
    		
    	} catch (IOException ioe) {
    		return lineSoFar.toString();
    	}
    }
    
 
    /**
     * Reads the message and builds the functional groups and transactions.
     */
    private void process() throws EDIMsgException {
    	
    	// Segments are recognised by prefix, so any line starting with these letters is handled as
    	// that segment; ST and SE must be followed by the separator or end the line. Lines are
    	// collected from ST through SE into one transaction, and
    	// transactions are grouped by GS/GE. Nothing after IEA is read.
    	String s;
    	boolean foundFuncGroup = false;
        ISAElements = null;

    	// This placeholder group collects transactions when the message has no GS. It is discarded
    	// once a GS starts a real group.
    	EDIFunctionGroup funcGroup = new EDIFunctionGroup();
    	EDITransaction transaction = new EDITransaction();   
        StringBuffer transMsg = new StringBuffer();                  
        List nextLine;
        // Must run before any line is split, because getNextEDILine splits on the separator found
        // here. It resets the reader, so the first segment is still read in full.
        getEDISeparator(ediMsg);
    	
    	Xchg.log.log(0, new String[] { classname, "processing", ediMsg.toString()}, null);      
    	
    	try {
    		
	        while ((s = readLine(ediMsg)) != null) {
	        	    
	            if (s.startsWith(aEDITags[ISA])) {
	            	
		           	nextLine = getNextEDILine(s);
		           	
		           	// At most 17 elements, the tag plus 16. Fewer are accepted. The catch leaves
		           	// the remaining fields unset, including compSeparator when element 16 is
		           	// empty, since charAt throws a subclass of IndexOutOfBoundsException.
		           	if (nextLine.size() > 17) throw new EDIMsgException(3, "transform.msg.ediMessageFormatError",
		        				new String[] { s, "" });        		
		    
		           	try {           	
			           	authCode = (String)nextLine.get(1);
			           	authInfo = (String)nextLine.get(2);
			           	securityCode = (String)nextLine.get(3);
			           	securityInfo = (String)nextLine.get(4);
			           	interchangeID1 = (String)nextLine.get(5);
			           	senderID = (String)nextLine.get(6);
			           	interchangeID2 = (String)nextLine.get(7);
			           	receiverID = (String)nextLine.get(8);
			           	date = (String)nextLine.get(9);
			           	time = (String)nextLine.get(10);
			           	controlID = (String)nextLine.get(11);
			           	controlVersion = (String)nextLine.get(12);
			           	controlNumber = (String)nextLine.get(13);
			           	reqCode = (String)nextLine.get(14);
			           	usageIndicator = (String)nextLine.get(15);
			           	compSeparator = ((String)nextLine.get(16)).charAt(0);
		           	} catch (IndexOutOfBoundsException iobe) { }
		           	
		           	ISAElements = nextLine;
		           	
		            continue;
		            
	            } else if (s.startsWith(aEDITags[IEA])) {
	        	
	            	IEAElements = getNextEDILine(s);
	            	// IEA ends parsing; any following lines are never read.
	            	break;
	        	
	            } else if (s.startsWith(aEDITags[GS])) {
	            	
		           	nextLine = getNextEDILine(s);
		           	
		           	// At most 9 elements, the tag plus 8. Missing trailing elements leave those
		           	// group fields null.
		           	if (nextLine.size() > 9) throw new EDIMsgException(3, "transform.msg.ediMessageFormatError",
		        				new String[] { s, "" });        	
		        		           	
		            foundFuncGroup = true;//We are definitely working with functional groups here.    
		        		            
		            funcGroup = new EDIFunctionGroup();
	            	
		            try {
			           	funcGroup.idCode = (String)nextLine.get(1);
			           	funcGroup.senderCode = (String)nextLine.get(2);
			           	funcGroup.receiverCode = (String)nextLine.get(3);
			           	funcGroup.date = (String)nextLine.get(4);
			           	funcGroup.time = (String)nextLine.get(5);
			           	funcGroup.controlNumber = (String)nextLine.get(6);
			           	funcGroup.agencyCode = (String)nextLine.get(7);
			           	funcGroup.memo = (String)nextLine.get(8);
			        } catch (IndexOutOfBoundsException iobe) { }

		            funcGroup.setGSElements(nextLine);
		            
		            continue;
		            
	            } else if (s.startsWith(aEDITags[GE])) {
	            	
		           	nextLine = getNextEDILine(s);
		         	funcGroup.setGEElements(nextLine); 
		         	// Groups are added only here, so a GS without a following GE keeps none of its
		         	// transactions.
		         	ediFuncGroups.add(funcGroup);  
		         	continue;
		            
	            } else if (isSegment(s, ST)) {    		            	
	            	
		           	nextLine = getNextEDILine(s);		           	
		           	// Exactly 3 elements: tag, type code and control number.
		           	if (nextLine.size() != 3) throw new EDIMsgException(3, "transform.msg.ediMessageFormatError",
		        				new String[] { s, "" });	            	            	
	            	// Data lines seen before this ST were buffered in transMsg and are dropped
	            	// here.
	            	transaction = new EDITransaction();
	            	transMsg = new StringBuffer(); 
	            	
		           	transaction.typeCode = (String)nextLine.get(1);		           
		           	transaction.controlNumber = (String)nextLine.get(2);		           
		         	
		           	transMsg.append(s);
		           	// Lines are rejoined with "\n" whatever separator the input used. SE is
		           	// appended without a trailing newline, for example "ST*850*1\nBEG*00\nSE*3*1".
		           	transMsg.append("\n");
		           	
		        	continue;
		            	
	            } else if (isSegment(s, SE)) {
	            	
		           	nextLine = getNextEDILine(s);
		           	
		           	if (nextLine.size() < 2 || nextLine.size() > 3) throw new EDIMsgException(3, "transform.msg.ediMessageFormatError",
		        				new String[] { s, "" });	 
		        		           	
		           	try {
			           	// A non-numeric SE01, including one with spaces, is stored as 0.
			           	transaction.segmentNumber = Integer.parseInt((String)nextLine.get(1));
		           	} catch (NumberFormatException nfe) {
		           		transaction.segmentNumber = 0; 
		           	}
		        		           		           		       		         		            	
		           	transMsg.append(s);
		            
		            transaction.transData = transMsg.toString();
		         	funcGroup.ediTransactions.add(transaction);
		         	
		         	
		         	
		         	continue;
		         
	            } else {// not one of the above, must be data, so add it to the transaction
	            	transMsg.append(s);
		            transMsg.append("\n");
	            }
	            	      
	        } // end while
	        
    	} catch (IOException ioe) {
        	throw new EDIMsgException(3, "transform.msg.ediMessageReadError", ioe.getMessage()); 
    	}
        // Without any GS, the placeholder group is the only group, even when it holds no
        // transactions.
        if (!foundFuncGroup) {
        	
        	ediFuncGroups.add(funcGroup);                     	
        	
        }
    }
    

    /**
     * Get next LINE of the EDI message, parsed into its elements.
     * @param nextLine String to be parsed into elements.
     * @return List containing all elements in a given LINE.
     */    
    public List getNextEDILine(String nextLine) {
        // The result always has one element more than the number of separators, and at least one.
        // With separator '*', "ST*850*0001" gives [ST, 850, 0001]. "GE*1*" gives [GE, 1, ""], and
        // "" gives [""].
        List vectorOfFields = new ArrayList();       
        int start = 0;
        int len = 0;

        // Put the line into a char array
        char[] nextLineChars = nextLine.toCharArray();

        // Go through the char array looking for the separator
        // if found, get that portion of the char array as a new String
        // and put it into the vector
        for (int i=0; i<nextLineChars.length; i++) {
            if (nextLineChars[i] == separator) {

                len = i-start;
                if (len < 0) len = 0;
                vectorOfFields.add(
                        new String(nextLineChars, start, len));

                start = i+1;
            }
        }

        // Add the last element that is after the last separator
        // need to find the length of this last element
        len = nextLineChars.length-start;
        if (len < 0) len = 0;
        vectorOfFields.add(
            new String(nextLineChars, start, len));

        return vectorOfFields;
    }
    


    
    /**
     * Given the first EDI characters of a transaction set, determine 
     * the field separator that will be used in forming the elements of the 
     * transaction set.
     *
     * @param in     Input reader associated with the file 
     * or string containing the EDI transaction set.
     */    
    public void getEDISeparator(BufferedReader in) throws EDIMsgException {
    	char[] charBuf;
    
    	try {
	    	// The message must begin directly with ISA, GS or ST. Leading whitespace or other
	    	// characters end in separatorNotFound. The separator is the character right after the
	    	// tag, so "ISA*00" gives '*'.
	    	in.mark(5);         
	    	charBuf = new char[5];     // first 5 chars
	    	
	    	// Fewer than 4 characters cannot hold a tag plus separator. An empty input reads -1
	    	// and also lands here.
	    	if (in.read(charBuf, 0, 5) < 4) throw new EDIMsgException(2, "transform.msg.separatorNotFound",
	           			in.readLine());
	    
	    	if (charBuf[0] == 'I' && charBuf[1] == 'S' && charBuf[2] == 'A') {        
	        	separator = charBuf[3];                            
	    	} else if (charBuf[0] == 'G' && charBuf[1] == 'S') {
		    	separator = charBuf[2];                       
		} else if (charBuf[0] == 'S' && charBuf[1] == 'T') {
		    	separator = charBuf[2];                       	  
		} else {		    	
		    	// Rewinds so the error value carries the whole first line.
		    	in.reset();
		    	throw new EDIMsgException(2, "transform.msg.separatorNotFound",
		           		in.readLine());
	    
		     } 
	        
		     // Reset the position of the reader to original spot
		     in.reset();
	    	
    	} catch (IOException ioe) {
    		throw new EDIMsgException(2, "transform.msg.separatorNotFound",
    			in.toString());
    		
    	}
    }
    

    /**
     * @return A list of the EDI Functional Groups contained in the interchange.
     */
    public List getEDIFuncGroups() {
        return ediFuncGroups;
    }

    /**
     * @return A list of all EDI transactions in the interchange.
     */
    public List getEDITransactions() {
        // A new list each call, flattened in group order, then in the order within each group.
        List transactions = new ArrayList();
	
		for (Iterator it = ediFuncGroups.iterator(); it.hasNext();) {
		    EDIFunctionGroup group = (EDIFunctionGroup)it.next();
	        List temp = group.getEDITransactions();
	        transactions.addAll(temp);
		}
		return transactions;
    }
    
    /**
     * @return Returns the authCode.
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * @return Returns the authInfo.
     */
    public String getAuthInfo() {
        return authInfo;
    }

    /**
     * @return Returns the securityCode.
     */
    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * @return Returns the securityInfo.
     */
    public String getSecurityInfo() {
        return securityInfo;
    }

    /**
     * @return Returns the interchangeID1.
     */
    public String getInterchangeID1() {
        return interchangeID1;
    }

    /**
     * @return Returns the senderID.
     */
    public String getSenderID() {
        return senderID;
    }

    /**
     * @return Returns the interchangeID2.
     */
    public String getInterchangeID2() {
        return interchangeID2;
    }

    /**
     * @return Returns the receiverID.
     */
    public String getReceiverID() {
        return receiverID;
    }

    /**
     * @return Returns the date.
     */
    public String getDate() {
        return date;
    }

    /**
     * @return Returns the time.
     */
    public String getTime() {
        return time;
    }

    /**
     * @return Returns the controlID.
     */
    public String getControlID() {
        return controlID;
    }

    /**
     * @return Returns the controlVersion.
     */
    public String getControlVersion() {
        return controlVersion;
    }

    /**
     * @return Returns the controlNumber.
     */
    public String getControlNumber() {
        return controlNumber;
    }

    /**
     * @return Returns the reqCode.
     */
    public String getReqCode() {
        return reqCode;
    }

    /**
     * @return Returns the usageIndicator.
     */
    public String getUsageIndicator() {
        return usageIndicator;
    }

    /**
     * @return Returns the compSeparator.
     */
    public char getCompSeparator() {
        return compSeparator;
    }

    /**
     * @return Returns the number of EDIFunctionGroup objects in the EDI 
     *		   interchange.  Could be none.
     */
    public int getFuncGroupCount() {
        // A parse with no GS leaves exactly one placeholder group, so the count is 1 then, not 0.
        if (ediFuncGroups != null) {
            return ediFuncGroups.size();
        } else {
            return 0;
        }
    }

    private static void debug(String msg) {
        System.out.println(msg);
    }

    /**
     * True when the line is exactly the tag, or the tag followed by the separator.
     */
    private boolean isSegment(String s, int tag) {
        return s.equals(aEDITags[tag]) || s.startsWith(aEDITags[tag] + separator);
    }
    
    
}

package com.pelrivan.goxmltransform.engine;

/**
 * Represents a single EDI transaction.
 */
public class EDITransaction {

    /**
     * The transaction type code.
     */
    String typeCode; // ST01
    
    /**
     * The control number of the transaction.
     */
    String controlNumber; // ST02
  
    /**
     * The EDI data for the transaction.
     */
    String transData;
    
    /**
     * The number of segments in the transacion.
     */
    int segmentNumber; // SE01
    
    /**
     * Constructs an empty EDI transaction object.
     */
    public EDITransaction() {
    	// empty
    }
    

    
    /**
     * Constructs an EDI transaction object.
     * 
     * @param type type code of the transaction
     * @param controlNumber control number of the transaction
     * @param data string representation of the transaction data
     * @param segmentNumber number of segments in the transaction    
     */
    public EDITransaction(String type, String controlNumber, String data, int segmentNumber) {
    	// The fields are package-private. EDIMsgDecomposer fills them directly on instances made
    	// with the no-argument constructor.
    	typeCode = type;
    	this.controlNumber = controlNumber;
    	transData = data;
    	this.segmentNumber = segmentNumber;
    }
    
    
    /**
     * @return Returns the transaction type code.
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * @return Returns the transaction control number.
     */
    public String getControlNumber() {
        return controlNumber;
    }

    /**
     * @return Returns the string representation of transaction data.
     */
    public String getTransData() {
        return transData;
    }
    
    /**
     * @return Returns the number of segments in the transaction.
     */
    public int getSegmentNumber() {
        // SE01 as parsed, or 0 when that element is not a number. It is not checked against the
        // lines in transData.
        return segmentNumber;
    }

    
}

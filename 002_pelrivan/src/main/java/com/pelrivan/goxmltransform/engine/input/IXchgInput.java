package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.IOException;
import java.util.Map;

/**
 * This interface is used for input classes so that the engine can use them
 */
public interface IXchgInput {

    /*
     * Various input types from which transformationEngine can import data
     */
    public static final String CSV_FORMAT = "CSV";
    /**
     * Each constant is the upper-case prefix of an input class name here, for example JDBC_FORMAT
     * for JDBCInput and IDOC_FORMAT for IDOCInput.
     */
    public static final String XML_FORMAT = "XML";
    public static final String HTML_FORMAT = "HTML";
    public static final String JDBC_FORMAT = "JDBC";
    public static final String CDF_FORMAT = "CDF";
    public static final String EDI_FORMAT = "EDI";
    public static final String IDOC_FORMAT = "IDOC";
    public static final String SAP_FORMAT = "SAP";
    
	/**
	 * Close
	 */
	public abstract void close() throws IOException;
	
	/**
	 * Get a name for this input.
	 */
	public abstract String getName();
	
	/**
	 * Configure this input.
	 *
	 * @param inputConfig Map which contains configuration values
	 */
	public abstract void configure(Map inputConfig) throws TransformException;
	
	/**
	 * Process
	 */
	public abstract boolean process() throws IOException, TransformException, ControlException;
	
	/**
	 * Set Xchg engine
	 *
	 * @param engine Xchg engine
	 */
	public void setEngine(Xchg engine);		
}

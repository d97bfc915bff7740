/*
 * Gives HIPAA EDI input the same reader, file and string constructors as the X12 input, adding no
 * behavior of its own, so all parsing is inherited.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.BufferedReader;
import java.io.File;

public class EDIHIPAAInput extends EDIX12Input {
    
	private static final String classname = EDIHIPAAInput.class.getName();
    
	/** Public Constructors */
	public EDIHIPAAInput (BufferedReader aReader) throws TransformException {
		super(aReader);
	}
	
	public EDIHIPAAInput (File file) throws TransformException {
		super(file);
	}
	
	public EDIHIPAAInput (String ediMessage) {
		super(ediMessage);
	}
}

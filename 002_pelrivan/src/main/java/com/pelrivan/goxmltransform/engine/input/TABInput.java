package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.BufferedReader;
import java.io.File;

  /**
   * Handles the TAB file Input for the Xchg Transform engine.
   */
public class TABInput extends DelimFileInput {

    /**
     * @param tdFilename is a TAB file 
     * @throws TransformException
     */
    public TABInput(String tdFilename) throws TransformException {
        super(tdFilename);
        // Each constructor sets the tab delimiter right after the superclass constructor returns,
        // so all three ways of building the input split on tabs.
        super.setDelimiter("\t");
    }

    /**
     * @param file is the file object containing TAB data 
     * @throws TransformException
     */
    public TABInput(File file) throws TransformException {
        super(file);
        super.setDelimiter("\t");
    }

    /**
     * @param inputReader is a BufferReader containing data for the TAB Parser
     * @throws TransformException
     */
    public TABInput(BufferedReader inputReader) throws TransformException {
        super(inputReader);
        super.setDelimiter("\t");
    }
}

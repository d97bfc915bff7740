/*
 * Signals editor GUI errors through EditorException. The constants are message templates whose {0}
 * and {1} placeholders are filled from an index array passed to the superclass.
 */
package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.editor.util.EditorException;

/**
 * <p>Exception raised by the editor GUI</p>
 *
 */
public class GUIException extends EditorException {

    public static final String ERROR_PRINTING          = "Unable to print.";
    public static final String ITEM_NOT_SELECTED       = "Please select an item.";    
    public static final String INVALID_INPUT_VALUE_A    = "Value {0} of the {1} is invalid.";
    public static final String INVALID_ELEMENT_NAME_A   = "Element name {0} is invalid.";    
    public static final String INVALID_ATTRIBUTE_NAME_A = "Attribute name {0} is invalid.";    

    public GUIException(String aMessage) {
        super(aMessage);
    }

    public GUIException(String aErrCode, String[] aIndexes) {
        super(aErrCode, aIndexes);
    }

    /**
     * Wraps a single value in a one-element array, so it fills only the {0} placeholder.
     */
    public GUIException(String aErrCode, String aMessage) {
        super(aErrCode, new String[]{aMessage});
    }    
}

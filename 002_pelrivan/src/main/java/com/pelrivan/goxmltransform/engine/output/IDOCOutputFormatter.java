package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.Xchg;

/**
 * <h1>Controls the output to an IDOC file. Same as SAP</h1>
 *
 */
public class IDOCOutputFormatter extends SAPOutputFormatter {
    
    /**
     * constructor
     * @param engine the transformation engine
     */
    public IDOCOutputFormatter(Xchg engine) {
       // No overrides, so every output method is inherited from SAPOutputFormatter.
       super(engine);
    }

}

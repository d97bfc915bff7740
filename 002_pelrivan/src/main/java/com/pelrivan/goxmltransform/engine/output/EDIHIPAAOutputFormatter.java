/*
 * Subclasses EDIX12OutputFormatter without changing its behavior, only passing the engine on to
 * its constructor.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.Xchg;

public class EDIHIPAAOutputFormatter extends EDIX12OutputFormatter {
  private static final String     classname = EDIHIPAAOutputFormatter.class.getName();

    public  EDIHIPAAOutputFormatter(Xchg engine){
      super(engine);
    }
}

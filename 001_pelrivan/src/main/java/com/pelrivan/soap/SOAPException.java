/*
 * Checked exception carrying a SOAP fault code: the constructor maps an integer code through
 * FAULTS to its name, so code 2 stores "Client".
 */
package com.pelrivan.soap;

public class SOAPException extends Exception {
        
  /** Standard fault codes and strings */

  static final String[] FAULTS = { "VersionMismatch",
                                   "MustUnderstand",
                                   "Client",
                                   "Server"   };

  public static int FC_VERSION_MISMATCH = 0;
  public static int FC_MUST_UNDERSTAND  = 1;
  public static int FC_CLIENT           = 2;
  public static int FC_SERVER           = 3;

  String faultcode;

  public SOAPException(String s, int code) {
    
    super(s);

    faultcode = getFault( code );

  }
  
  /**
   * A code outside 0 to 3 throws ArrayIndexOutOfBoundsException, which also makes the constructor
   * fail.
   */
  public static String getFault( int code ) {
    return FAULTS[code];
  }

}

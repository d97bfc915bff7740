/*
 * Hands out a fresh XmlgCipher typed as CipherInterface, so callers depend only on the interface.
 */
package com.pelrivan.util.cipher;

class CipherFactory {
  
  public static CipherInterface getCipher() {
    return XmlgCipher.getInstance();
  }
  
}

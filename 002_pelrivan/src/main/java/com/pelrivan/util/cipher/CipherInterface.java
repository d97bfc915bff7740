/*
 * Contract for reversible text scrambling: whatever encrypt returns, decrypt on that value must
 * give back the original string.
 */
package com.pelrivan.util.cipher;

interface CipherInterface {
  
  // convert a clear String into a cryptic one
  public String encrypt(String clear) throws Exception;
  
  // convert a cryptic String into a clear one
  public String decrypt(String cipher) throws Exception;
  
} // cipher interface

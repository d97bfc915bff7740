/*
 * Scrambles a string by XORing each of its bytes with one fixed key byte and wrapping the result
 * as Base64 text, and undoes both steps to get it back. Both directions share doFinal, since
 * XORing twice with the same byte restores the original; main runs one such round trip on its
 * single argument and logs each stage.
 */
package com.pelrivan.util.cipher;

/**
 * Concrete class for encrypting secrets as Strings, viz., password
 */
class XmlgCipher implements CipherInterface {

    /** The key to use while only using the simple algorithm
     */
    protected static byte xmlgKey=35;

    /**
     *  Encrypts the single argument, decrypts it again and prints each step.
     */
    public static void main(String[] args) {
        if (args.length!=1) {
            System.out.println("Usage: GenSig nameOfFileToSign");
        } else {
            try {
                CipherInterface ci= CipherFactory.getCipher();
                String           input=args[0];
                log("input is "+input); 
                String cipher=ci.encrypt(input);
                log("cipher is "+cipher);
                String back=ci.decrypt(cipher);
                log("back is "+back);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static XmlgCipher getInstance() {
        return new XmlgCipher();
    }
        
    public String encrypt(String clear) throws Exception {
        byte[]        cleartext=clear.getBytes();
        // Each byte is XORed with xmlgKey, 35: 'A' (65) becomes 98, and decrypt XORing 98 with 35
        // again returns 65.
        byte[]        ciphertext=doFinal(cleartext);
        return Base64.encode(ciphertext);
    }
        
    public String decrypt(String cipher) throws Exception {
        // Undoes encrypt in reverse order, Base64 first and then the same XOR; getBytes here and
        // new String below use the platform default charset, as encrypt does, so a round trip
        // holds when both run under the same charset.
        byte[] ciphertext=Base64.decode(cipher.getBytes());
        byte[] cleartext=doFinal(ciphertext);
        return new String(cleartext);
    }

    // XOR is its own inverse, so this serves both directions
    protected byte[] doFinal(byte[] clear) {
        byte[] cipher= new byte[clear.length];
        for (int i=0; i<clear.length; i++) {
            cipher[i]=(byte)(clear[i]^xmlgKey);
        }
        return cipher;
    }
    
    public static void log(String msg) {
        System.out.println(msg);
    }
}

/*
 * Creates and checks signed license files made of seven "Key : value" lines followed by a hex
 * Signature line. mkLicense signs that text with a DSA private key loaded from a JKS keystore and
 * writes it to the static output stream, so setOutputStream, and the keystore setters where the
 * defaults differ, must be called first. isValidLicense splits a file at the Signature prefix and
 * rejects it if the DateExpires value has passed. It then verifies the signature with the public
 * key from the embedded certificate. Signing uses newline-only line ends and verifying removes
 * carriage returns, so a file converted to CRLF still checks.
 */
package com.pelrivan.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.GregorianCalendar;

public class License {

	//DSA key pair kept in a JKS keystore; the public key certificate is embedded below as hex
	
	String name, dateissued, dateexpires, product, version, option, licensenumber, signature;
	static String licensefname = "license.txt";
	/**
	 * Hex text of a DER-encoded X.509 certificate in the form cert2HexString produces; it must
	 * carry the public half of the key getPrivKey loads, or every license fails verification.
	 */
	static final String CERTIFICATE = 	
		"308202f4308202b202043abfcebe300b06072a8648ce38040305003060310b3009060355040613024341310b3009060355040813024243311230100603550407130956616e636f7576657231123010060355040a1309584d4c474c4f42414c310c300a060355040b1303522644310e300c06035504031305476f584d4c301e170d3031303332363233323033305a170d3035303432353233323033305a3060310b3009060355040613024341310b3009060355040813024243311230100603550407130956616e636f7576657231123010060355040a1309584d4c474c4f42414c310c300a060355040b1303522644310e300c06035504031305476f584d4c308201b73082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a0381840002818037035e67b4d5a3aaabae5d6c05ada77f02f19504faf73f00f02d081a931566a92c4d7afac8fd8a21ab2a3eeeb8258e802898ce861a75223212ac9e7b6baa1766dfb5f67882d47d0da30c6c24ca9f5d567e9682de329ec97b464e0903985f84e3fbf0ce18728f89f95151fc54320f6da0698aa5a32d3af5991a98e66af7bbff0f300b06072a8648ce3804030500032f00302c02144ec9d0b2627754246f38f72f54202f7eb6840bb1021412ee84f1193b3030640324e22dba073b30422606";

		/**
		 * Shared by all callers; mkLicense writes to it and then closes it, so a fresh stream must
		 * be set before each license is made.
		 */
		static OutputStream os = null; // override with setOutputStream
		/**
		 * Keystore file, password and key alias read by getPrivKey; the one password opens both
		 * the store and the key entry.
		 */
		static String ksname = "/home/licensing/.keystore", kspasswd = "<keystore-password>", ksalias = "goxml";

	/**
	 * Checks license.txt in the working directory and prints true or false.
	 */
	public static void main(String args[]) {
		new License();
		System.out.println(	isValidLicense(new File(licensefname)));
		System.exit(0); 
	}
	public static void mkLicense(
		String name,
		String dateIssued,
		String dateExpires,
		String product,
		String version,
		String option,
		String licenseNumber) 
	{
		// The label padding must match, spaces included, the prefixes isValidLicense searches for,
		// or a written file cannot be parsed back.
		String nameline =	"Name              :    "+name+"\n";
		String dateIssuedline =	"DateIssued        :    "+dateIssued+"\n";
		String dateExpiresline =	"DateExpires       :    "+dateExpires+"\n";
		String productline =	"Product           :    "+product+"\n";
		String versionline =	"Version           :    "+version+"\n";
		String optionline =	"Option            :    "+option+"\n";
		String licenseNumberline =	"LicenseNumber     :    "+licenseNumber+"\n";
		String content =	nameline+dateIssuedline+dateExpiresline+productline+versionline+optionline+licenseNumberline;
		try{
			PrivateKey privKey = getPrivKey();
			// The same algorithm name appears in isValidLicense; changing one without the other
			// breaks verification.
			Signature sig = Signature.getInstance("SHA1withDSA");
			sig.initSign(privKey);
			// getBytes uses the platform default charset, as does the String built when verifying,
			// so non-ASCII field values verify only where both sides share that default.
			sig.update(content.getBytes());
			byte[] ciphertext = sig.sign();
			// No newline follows the signature, so it is the last text in the file.
			String signatureline =	"Signature         :    "+HexCode.encode(ciphertext, true);
			os.write(content.getBytes());
			os.write(signatureline.getBytes());
			os.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static boolean isValidLicense(File file){
		boolean retval = false;
		try{
			PublicKey pubKey = getPubKey();
			Signature sig = Signature.getInstance("SHA1withDSA");
			sig.initVerify(pubKey);
			String content = "";
			FileInputStream fis = new FileInputStream(file);
			byte[] wholefile = new byte[(int)file.length()];
			fis.read(wholefile);
			fis.close();
			String wholefilestr = new String(wholefile);
			String signaturelineprefix =	"Signature         :    ";
			// Content is everything before the Signature prefix, that is, the seven field lines as
			// they were signed.
			content =	wholefilestr.substring(0, wholefilestr.indexOf(signaturelineprefix));
			String dateExpireslineprefix =	"DateExpires       :    ";
			// The substring runs from the DateExpires value to the end of content; hasExpired
			// reads only a NEVER prefix or the first ten characters, so later lines do not matter.
			// An expired file returns false before the signature is checked.
			if(hasExpired(content.substring(content.indexOf(dateExpireslineprefix)+dateExpireslineprefix.length()))){
				System.err.println("Invalid Expiry Date");
				return false;
			}
			// trim drops any newline after the hex, and stripCR removes stray carriage returns
			// before decoding.
			String ciphertextstr = wholefilestr.substring(wholefilestr.indexOf(signaturelineprefix)+signaturelineprefix.length()).trim();
			ciphertextstr = stripCR(ciphertextstr);
			byte[] ciphertext = HexCode.decode(ciphertextstr);
			// Carriage returns are removed from the content too, so it matches the newline-only
			// text mkLicense signed.
			sig.update(stripCR(content).getBytes());
			retval = sig.verify(ciphertext);
		}catch(Exception e){
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Expects four-digit year, two-digit month and two-digit day with single separator characters
	 * at positions 4 and 7, or a value starting with NEVER in any letter case.
	 */
	public static boolean hasExpired(String datestr){
		boolean retval = false;
		datestr = datestr.toUpperCase();
		if(datestr.startsWith("NEVER")){
			return retval;
		}
		GregorianCalendar today = new GregorianCalendar();
		int year = Integer.parseInt(datestr.substring(0, 4));
		// Calendar months start at zero, so a month of "07" becomes 6.
		int month = Integer.parseInt(datestr.substring(5, 7))-1;
		int date = Integer.parseInt(datestr.substring(8, 10));
		// The expiry instant is midnight at the start of that day and today includes the current
		// time, so a license counts as expired from the first moment of its expiry day.
		GregorianCalendar expiry = new GregorianCalendar(year, month, date);
		if(today.after(expiry)){
			retval = true;
		}else{
			retval = false;
		}
		return retval;
	}

	public static PublicKey getPubKey() throws Exception{
		// The stored hex is decoded back to raw certificate bytes before the X.509 factory parses
		// them.
		byte[] b = HexCode.decode(CERTIFICATE);
		InputStream inStream = new ByteArrayInputStream(b);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		X509Certificate cert = (X509Certificate)cf.generateCertificate(inStream);
		inStream.close();
		PublicKey publicKey = cert.getPublicKey();
		return publicKey;
	}

	/**
	 * The keystore file is read again on every call; the entry at ksalias must be a private key or
	 * the cast fails.
	 */
	public static PrivateKey getPrivKey() throws Exception{
    		String s1 = 
"For hackers who have decompiled thist java class: FYI, the the keystore and keystore password are not included in the distribution of this product.";
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream fis = new FileInputStream(ksname);
		ks.load(fis, kspasswd.toCharArray());
		PrivateKey privKey = (PrivateKey) ks.getKey(ksalias, kspasswd.toCharArray());
		return privKey;
	}

	/**
	 * Reads goxml.crt from the working directory and returns it hex-encoded, in the form
	 * CERTIFICATE holds.
	 */
	public static String cert2HexString(){
		File f = new File("goxml.crt");
		byte[] cert = null;
		int bytesread = 0;
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(f);
			cert = new byte[(int)f.length()];
			bytesread = fis.read(cert);
			fis.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		String certstr = HexCode.encode(cert, true);
		return certstr;
	}

	/**
	 * Removes every carriage return, so "a\r\nb" becomes "a\nb" and CRLF and LF copies of a file
	 * compare equal.
	 */
	public static String stripCR(String s){
		char[] charry = s.toCharArray();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<charry.length; i++){
			char c = charry[i];
			if(c != '\r'){
				sb.append(c);
			}
		}
		return sb.toString();
	}
	public static void setOutputStream(OutputStream newos){
		os = newos;
	}
	public static OutputStream getOutputStream(){
		return os;
	}
   /**
    * These setters change static state seen by every later getPrivKey call.
    */
   public static void setKsname(String newksname){
		ksname = newksname;	
	}
	 public static void setKspasswd(String newkspasswd){
		kspasswd = newkspasswd;	
	}
   public static void setKsalias(String newksalias){
		ksalias = newksalias;	
	}

}

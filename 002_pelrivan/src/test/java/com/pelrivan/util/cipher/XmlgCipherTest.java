package com.pelrivan.util.cipher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlgCipherTest {

	@Test
	public void encryptsToBase64OfTheKeyedTextAndBack() throws Exception {
		CipherInterface cipher = CipherFactory.getCipher();
		assertEquals("Yg==", cipher.encrypt("A")); // 'A' ^ 35 = 'b'
		assertEquals("secret password", cipher.decrypt(cipher.encrypt("secret password")));
	}
}

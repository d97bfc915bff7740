/*
 * Checks the license checks: a license file with missing, unverifiable or malformed signatures is
 * refused, and expiry dates are judged against today.
 */
package com.pelrivan.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a license file with fixed fields, the given expiry and the given last line, so each
	 * case varies only the expiry and the signature.
	 */
	private File license(String expires, String signatureLine) throws Exception {
		File f = tmp.newFile();
		try (FileWriter w = new FileWriter(f)) {
			w.write("Name              :    ACME\n"
				+ "DateIssued        :    2024-01-01\n"
				+ "DateExpires       :    " + expires + "\n"
				+ "Product           :    Transform\n"
				+ "Version           :    1.0\n"
				+ "Option            :    none\n"
				+ "LicenseNumber     :    42\n"
				+ signatureLine);
		}
		return f;
	}

	@Test
	public void refusesLicensesWithoutAValidSignature() throws Exception {
		// A file that does not exist is refused rather than failing with an exception.
		assertFalse(License.isValidLicense(new File(tmp.getRoot(), "missing.txt")));
		// No signature line at all is refused.
		assertFalse(License.isValidLicense(license("NEVER", "")));
		assertFalse(License.isValidLicense(license("NEVER",
			"Signature         :    302c02144ec9d0b2627754246f38f72f54202f7eb6840bb1021412ee84f1193b3030640324e22dba073b30422606")));
		// A past expiry together with a signature too short to hold a real one.
		assertFalse(License.isValidLicense(license("2001-01-01", "Signature         :    00")));
	}

	@Test
	public void expiryDateRule() {
		// A past date has expired, a far future one has not, and never counts as no expiry.
		assertTrue(License.hasExpired("2001-04-25"));
		assertFalse(License.hasExpired("2999-12-31"));
		assertFalse(License.hasExpired("never"));
	}
}

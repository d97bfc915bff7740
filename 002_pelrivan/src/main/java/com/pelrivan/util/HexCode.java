package com.pelrivan.util;

import java.util.HexFormat;

/**
 * Bytes as hex text, two digits a byte and no separators.
 */
public class HexCode {

	/**
	 * @param data the bytes
	 * @param lowerCase true for the digits a-f, false for A-F
	 */
	public static String encode(byte[] data, boolean lowerCase) {
		String hex = HexFormat.of().formatHex(data);
		return lowerCase ? hex : hex.toUpperCase();
	}

	/**
	 * @param hex hex text as encode writes it, in either case
	 */
	public static byte[] decode(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}

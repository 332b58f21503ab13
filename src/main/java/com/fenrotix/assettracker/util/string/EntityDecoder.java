package com.fenrotix.assettracker.util.string;

/**
 * Makes a service reply safe for the XML parser by writing each character outside printable
 * ASCII as a hexadecimal character reference.
 */
public class EntityDecoder {

	public static String encodeCharsToHexaChars(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Only characters above 0x7e are rewritten; for example é (0xe9) becomes "&#xe9;".
			if (ch > 0x7e)
				sb.append("&#x").append(Integer.toHexString(ch)).append(';');
			else
				sb.append(ch);
		}
		return sb.toString();
	}
}

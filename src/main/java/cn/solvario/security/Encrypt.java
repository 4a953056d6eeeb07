/*
 * Reversible character shift: encode adds key[i % key.length] to the i-th char and wraps the
 * result in "s" and "e"; decode requires both markers, strips them and subtracts the same values.
 */
package cn.solvario.security;

public class Encrypt {

	// Placeholder; substitute the real 200-entry key.
	private static int[] key = new int[200];

	public static String decode(String value) {
		if (value == null) {
			return "";
		}
		// Null input, or text missing either marker, decodes to an empty string.
		if (value.startsWith("s") && value.endsWith("e")) {
			StringBuilder buffer = new StringBuilder(value);
			buffer.deleteCharAt(0);
			buffer.deleteCharAt(buffer.length() - 1);
			char[] chars = buffer.toString().toCharArray();
			StringBuilder sb = new StringBuilder();
			try {
				for (int i = 0; i < chars.length; i++) {
					// Casting to char wraps modulo 65536, so this subtraction undoes the addition
					// in encode for any char.
					sb.append((char) (chars[i] - key[i % key.length]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}
		return "";
	}

	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("s");
		char[] chars = value.toCharArray();
		try {
			for (int i = 0; i < chars.length; i++) {
				sb.append((char) (chars[i] + key[i % key.length]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("e");
		return sb.toString();
	}
}

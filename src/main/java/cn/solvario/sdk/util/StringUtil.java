/*
 * Null-safe emptiness test; a whitespace-only string counts as not empty.
 */
package cn.solvario.sdk.util;

public class StringUtil {
	public static boolean isEmpty(String value){
		return value == null || "".equals(value);
	}
}

/*
 * Stand-in for UltraUtil of the outside utility library the program was written against, which cannot
 * be had. Only the member the program calls.
 */
package GarveTec.Base.Apps.util;

public class UltraUtil {

	/** dflt when value is null, empty or only blanks; value otherwise */
	public static String checkString(String value, String dflt) {
		if (value == null || value.trim().equals("")) {
			return dflt;
		}
		return value;
	}
}

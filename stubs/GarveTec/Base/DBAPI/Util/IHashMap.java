/*
 * Stand-in for IHashMap of the older database access library the program was written against, which cannot
 * be had. It holds the values of the :name binds given to DAS2.select, keyed by the name without the colon.
 */
package GarveTec.Base.DBAPI.Util;

import java.util.HashMap;

public class IHashMap extends HashMap<String, Object> {
}

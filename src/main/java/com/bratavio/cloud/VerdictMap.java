/*
 * Maps four verdict strings to codes 0 to 3 in the constructor, e.g. "clean" to 2; the public map
 * stays mutable.
 */
package com.bratavio.cloud;

import java.util.HashMap;

public class VerdictMap {
	public HashMap<String, Integer> verdicts = new HashMap<String, Integer>();

	public VerdictMap() {
		verdicts.put("unknowntodc", 0);
		verdicts.put("unknown", 1);
		verdicts.put("clean", 2);
		verdicts.put("malicious", 3);
	}
}

// Own class for the push SDK stand-in: what com.igexin.push.core.a.f.a(JSONObject) builds and
// com.igexin.push.a.k.x holds; b() maps each key to its entry (com.igexin.push.core.bean.e).
package com.igexin.push.core.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class Entries {
	private final Map<String, e> entries = new LinkedHashMap<String, e>();

	public Map<String, e> b() {
		return entries;
	}
}

// Stand-in for the push SDK's com.igexin.push.core.a.f: a(JSONObject) builds the stored entries from
// JSON of the form {"key": {"name": "file name"}, ...}.
package com.igexin.push.core.a;

import com.igexin.push.core.bean.Entries;
import com.igexin.push.core.bean.e;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class f {
	private static f instance;

	public static synchronized f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	public Entries a(JSONObject json) throws JSONException {
		Entries entries = new Entries();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			entries.b().put(key, new e(json.getJSONObject(key).getString("name")));
		}
		return entries;
	}
}

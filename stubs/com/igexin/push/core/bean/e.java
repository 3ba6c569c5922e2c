// Stand-in for the push SDK's bean com.igexin.push.core.bean.e: one stored entry; c() is the name of
// its file under com.igexin.push.core.g.ag.
package com.igexin.push.core.bean;

public class e {
	private final String name;

	public e(String name) {
		this.name = name;
	}

	public String c() {
		return name;
	}
}

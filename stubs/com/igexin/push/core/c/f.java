// Stand-in for the push SDK's store com.igexin.push.core.c.f: keeps the SDK version b(String) and the
// time f(long) it is given.
package com.igexin.push.core.c;

public class f {
	private static f instance;
	private volatile String version;
	private volatile long time;

	public static synchronized f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	public void b(String version) {
		this.version = version;
	}

	public void f(long time) {
		this.time = time;
	}

	public String getVersion() {
		return version;
	}
}

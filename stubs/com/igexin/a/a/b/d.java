// Stand-in for the push SDK's task runner com.igexin.a.a.b.d: runs each task it is handed at once on
// the calling thread (the two flags, which choose the SDK's scheduling, are not used).
package com.igexin.a.a.b;

public class d {
	private static d instance;

	public static synchronized d c() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	public void a(Runnable task, boolean flag1, boolean flag2) {
		task.run();
	}
}

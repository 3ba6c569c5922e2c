// Stand-in for the push SDK's config task com.igexin.push.a.f, handed by com.igexin.push.a.a to the
// task runner com.igexin.a.a.b.d. The SDK's own database work is not rebuilt: running it does nothing.
package com.igexin.push.a;

class f implements Runnable {
	final a config;

	f(a config) {
		this.config = config;
	}

	@Override
	public void run() {
	}
}

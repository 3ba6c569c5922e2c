// Stand-in for the push SDK's config task com.igexin.push.a.g, handed by com.igexin.push.a.a to the
// task runner com.igexin.a.a.b.d. The SDK's own database work is not rebuilt: running it does nothing.
package com.igexin.push.a;

class g implements Runnable {
	final a config;

	g(a config) {
		this.config = config;
	}

	@Override
	public void run() {
	}
}

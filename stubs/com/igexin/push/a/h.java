// Stand-in for the push SDK's config task com.igexin.push.a.h, handed by com.igexin.push.a.a to the
// task runner com.igexin.a.a.b.d. The SDK's own database work is not rebuilt: running it does nothing.
package com.igexin.push.a;

class h implements Runnable {
	final a config;

	h(a config) {
		this.config = config;
	}

	@Override
	public void run() {
	}
}

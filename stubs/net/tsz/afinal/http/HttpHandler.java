// Stand-in for afinal's HttpHandler (net.tsz.afinal.http): the handle of a running download.
package net.tsz.afinal.http;

public class HttpHandler {
	private volatile boolean stopped;

	/** Cancels the download: no more callbacks, the file keeps what was written. */
	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}

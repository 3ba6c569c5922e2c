// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http): what FinalHttp calls on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** Download progress: count is the whole length (-1 if unknown), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status of a non-2xx reply, 0 when the request itself failed. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

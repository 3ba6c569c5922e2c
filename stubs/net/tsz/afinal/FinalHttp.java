// Stand-in for afinal's FinalHttp (net.tsz.afinal): HTTP calls on a DefaultHttpClient (httpclient 4.0),
// run on worker threads, with the AjaxCallBack called on the main thread. The client keeps the
// cookies servers set in its own cookie store.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class FinalHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final DefaultHttpClient httpClient;

	/**
	 * Unlike afinal, whose constructor sets ten-second connection and socket timeouts, raises the
	 * per-route connection limit, adds gzip request and response handling and installs its own
	 * retry handler, this one leaves every httpclient default in place, so there is no timeout
	 * until configTimeout is called.
	 */
	public FinalHttp() {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
	}

	public void configRequestExecutionRetryCount(int count) {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
	}

	public void configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(new HttpGet(url), callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(withForm(new HttpPost(url), params), callBack);
	}

	public <T> void put(String url, AjaxCallBack<T> callBack) {
		send(new HttpPut(url), callBack);
	}

	public <T> void put(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(withForm(new HttpPut(url), params), callBack);
	}

	public <T> void delete(String url, AjaxCallBack<T> callBack) {
		send(new HttpDelete(url), callBack);
	}

	/** Saves the body to savePath; with isResume an existing file is continued (Range request). */
	public HttpHandler download(final String url, final String savePath, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler handler = new HttpHandler();
		start(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(savePath);
				HttpGet get = new HttpGet(url);
				long have = isResume && file.exists() ? file.length() : 0;
				if (have > 0) {
					get.setHeader("Range", "bytes=" + have + "-");
				}
				try {
					HttpResponse response = httpClient.execute(get);
					int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					if (status / 100 != 2) {
						if (entity != null) {
							entity.consumeContent();
						}
						fail(callBack, new HttpResponseException(status, response.getStatusLine().getReasonPhrase()));
						return;
					}
					boolean append = status == 206;
					long done = append ? have : 0;
					long length = entity.getContentLength();
					final long total = length < 0 ? -1 : length + done;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buf = new byte[8192];
						int n;
						while (!handler.isStop() && (n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							final long current = done;
							// afinal calls onLoading only when the callback asks for progress, and
							// then at most once per the callback's rate (one second by default);
							// this stub posts one onLoading for every read of up to 8192 bytes, so
							// a large file queues many main-thread calls.
							post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, current);
								}
							});
						}
					} finally {
						out.close();
						if (handler.isStop()) {
							get.abort();
						}
						in.close();
					}
					if (!handler.isStop()) {
						succeed(callBack, file);
					}
				} catch (IOException e) {
					if (!handler.isStop()) {
						fail(callBack, e);
					}
				}
			}
		});
		return handler;
	}

	private static HttpUriRequest withForm(HttpEntityEnclosingRequestBase request, AjaxParams params) {
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		return request;
	}

	private <T> void send(final HttpUriRequest request, final AjaxCallBack<T> callBack) {
		start(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					if (status / 100 == 2) {
						succeed(callBack, body);
					} else {
						fail(callBack, new HttpResponseException(status, response.getStatusLine().getReasonPhrase()));
					}
				} catch (IOException e) {
					fail(callBack, e);
				}
			}
		});
	}

	private void start(final AjaxCallBack<?> callBack) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void succeed(final AjaxCallBack<T> callBack, final Object result) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess((T) result);
			}
		});
	}

	private void fail(final AjaxCallBack<?> callBack, final Throwable t) {
		final int status = t instanceof HttpResponseException ? ((HttpResponseException) t).getStatusCode() : 0;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, status, t.getMessage() != null ? t.getMessage() : t.toString());
			}
		});
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}

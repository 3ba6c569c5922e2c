// Stand-in for afinal's FinalBitmap (net.tsz.afinal): loads images by url on a pool of loader
// threads, keeps them in a memory cache (LruCache) and as files under the disk-cache path (named by
// the url's MD5), and shows them in ImageViews on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** the url each view waits for: a view given a new url ignores the older load */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final LruCache<String, Bitmap> memory;
	private File diskDir;
	private long diskCacheSize = 10 * 1024 * 1024;
	private int threadSize = 3;
	private volatile boolean recycleImmediately;
	private ExecutorService loader;

	private FinalBitmap(Context context) {
		diskDir = new File(context.getCacheDir(), "afinalCache");
		memory = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (recycleImmediately && newValue == null) {
					oldValue.recycle();
				}
			}
		};
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context.getApplicationContext());
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = Math.max(1, size);
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			diskDir = new File(path);
		}
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		diskCacheSize = size;
		return this;
	}

	public FinalBitmap configRecycleImmediately(boolean recycle) {
		recycleImmediately = recycle;
		return this;
	}

	/** Shows the loading bitmap at once, then the image (or the failure bitmap) when loaded. */
	public void display(final ImageView imageView, final String url, final BitmapDisplayConfig config) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = memory.get(url);
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		pending.put(imageView, url);
		imageView.setImageBitmap(config.getLoadingBitmap());
		loader().execute(() -> {
			final Bitmap bitmap = load(url);
			mainHandler.post(() -> {
				if (!url.equals(pending.get(imageView))) {
					return;
				}
				pending.remove(imageView);
				imageView.setImageBitmap(bitmap != null ? bitmap : config.getLoadfailBitmap());
				if (bitmap != null && config.getAnimationType() == BitmapDisplayConfig.FADE_IN) {
					AlphaAnimation fade = new AlphaAnimation(0f, 1f);
					fade.setDuration(300);
					imageView.startAnimation(fade);
				}
			});
		});
	}

	public Bitmap getBitmapFromMemoryCache(String url) {
		return memory.get(url);
	}

	public Bitmap getBitmapFromDiskCache(String url) {
		File file = diskFile(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void clearMemoryCache(String url) {
		memory.remove(url);
	}

	public void clearDiskCache(String url) {
		diskFile(url).delete();
	}

	public void clearCache() {
		memory.evictAll();
		File[] files = diskDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Stops the loader threads and empties the memory cache; the files stay on disk. */
	public synchronized void closeCache() {
		if (loader != null) {
			loader.shutdownNow();
			loader = null;
		}
		memory.evictAll();
	}

	private synchronized ExecutorService loader() {
		if (loader == null) {
			loader = Executors.newFixedThreadPool(threadSize, r -> {
				Thread t = new Thread(r, "FinalBitmap");
				t.setDaemon(true);
				return t;
			});
		}
		return loader;
	}

	private Bitmap load(String url) {
		File file = diskFile(url);
		if (!file.exists()) {
			if (!download(url, file)) {
				return null;
			}
			trimDisk();
		}
		// This stub decodes the file at full size and ignores the config's bitmap width and
		// height, unlike afinal's FinalBitmap, which samples the image down to them.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			file.delete();
		} else {
			memory.put(url, bitmap);
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			diskDir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
	}

	/** Deletes the oldest files while the disk cache is over its size. */
	private synchronized void trimDisk() {
		File[] files = diskDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		for (int i = 0; total > diskCacheSize && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private File diskFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new File(diskDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

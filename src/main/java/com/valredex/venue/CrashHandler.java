/*
 * Records an uncaught exception in a timestamped log under the app's private files folder,
 * together with the app version and device model and Android release, then passes it on unchanged.
 * getInstance hands out one shared handler, and init must run with a Context before any crash,
 * because uncaughtException reads the saved context and the saved previous handler.
 */
package com.valredex.venue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception to a crash log file, then hands it on to the handler that was there
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		// Application context, so holding it here does not keep a screen alive.
		mContext = context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		File file = new File(mContext.getFilesDir(), "crash-" + time + ".log");
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			pw.println(WhApplication.getAppVer() + " " + android.os.Build.MODEL + " Android "
					+ android.os.Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			// With no previous handler, the crash ends here after logging.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

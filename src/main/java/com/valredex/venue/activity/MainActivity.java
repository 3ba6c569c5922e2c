/*
 * Hosts the main screen and its bottom menu. onCreate sets the layout, initializes DisplayUtil,
 * injects the views and then sends message 0 to its own handler. That message makes initViews call
 * bottom.goCheck on a later pass of the main looper rather than inside onCreate. The back key uses
 * the same two-press exit as the login screen, with its own isOnBack and ondownTime.
 */
package com.valredex.venue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.util.DisplayUtil;
import com.valredex.venue.view.BottomMenuLayout;

import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends WHBaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.main_bottom)
	private BottomMenuLayout bottom;

	public static final String TAG = "MainActivity";
	public static final String SEARCH_ACTION = "search";
	private MyHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mHandler = new MyHandler(this);
		DisplayUtil.init(this);
		// Must follow setContentView so that bottom resolves against the inflated layout before
		// initViews uses it.
		FinalActivity.initInjectedView(this);
		// Sending a message rather than calling initViews directly defers goCheck until onCreate
		// has returned.
		mHandler.sendEmptyMessage(0);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reached only through handler message 0, by which time bottom has already been injected.
	 */
	private void initViews() {
		bottom.goCheck();
	}

	private boolean isOnBack = false;
	private long ondownTime;

	// A second back press within two seconds exits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOnBack) {
				// ondownTime is the down time of the last warning, so e.g. presses at 0 ms and
				// 1800 ms exit, while 0 ms and 2100 ms warn twice.
				if (event.getDownTime() - ondownTime > 2000) {
					Toast.makeText(this, R.string.string27, Toast.LENGTH_SHORT).show();
					ondownTime = event.getDownTime();
					return true;
				} else {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} else {
				Toast.makeText(this, R.string.string27, Toast.LENGTH_SHORT).show();
				ondownTime = event.getDownTime();
				isOnBack = true;
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static class MyHandler extends Handler {

		private WeakReference<MainActivity> mOuter;

		public MyHandler(MainActivity activity) {
			mOuter = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity outer = mOuter.get();
			// A collected activity is skipped, so a late message does nothing.
			if (null != outer) {
				switch (msg.what) {
				case 0:
					outer.initViews();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the default branch exists, so no view click has an effect here.
		switch (v.getId()) {
		default:
			break;
		}
	}
}

/*
 * Runs as the launch screen. onCreate initializes the push SDK and startApp stores the device id
 * through WhApplication. When the saved guide version differs from the current version code,
 * startApp shows a two-page guide. Otherwise it posts message 1 to start auto-login. Handler
 * message 2 opens LoginActivity. The login result from the base class goes to MainActivity on
 * success and to LoginActivity on failure.
 */
package com.valredex.venue.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.WhApplication;
import com.valredex.venue.config.ConfigManager;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends WHBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager m_vp;
	private List<ImageView> dots;
	private fragment1 mfragment1;
	private fragment2 mfragment2;
	private ArrayList<Fragment> fragmentList;
	TextView nowGO;

	PushManager pushManager;

	private MyHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushManager = PushManager.getInstance();
		pushManager.initialize(this.getApplicationContext());

		startApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 显示引导页面
	public void startApp() {
		handler = new MyHandler(this);

		initApp();
		// The saved value is compared to the version code. Stored 3 against current 4 shows the
		// guide and saves 4, so the next launch compares 4 with 4 and skips it.
		if (ConfigManager.getVersionCode(SplashActivity.this) != SettingUtil
				.getInstance(getApplicationContext()).isShowedUserGuide()) {
			SettingUtil.getInstance(getApplicationContext())
					.saveShowedUserGuideState(
							ConfigManager.getVersionCode(SplashActivity.this));
			// The content view is set only in this branch. The auto-login path shows no layout of
			// its own.
			setContentView(R.layout.layout_guid);

			nowGO = (TextView) findViewById(R.id.now);
			nowGO.setOnClickListener(this);

			m_vp = (ViewPager) findViewById(R.id.images_viewpager);
			mfragment1 = new fragment1();
			mfragment2 = new fragment2();

			fragmentList = new ArrayList<Fragment>();
			fragmentList.add(mfragment1);
			fragmentList.add(mfragment2);

			m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
			m_vp.setOnPageChangeListener(this);
			dots = new ArrayList<ImageView>();
			dots.add((ImageView) findViewById(R.id.dot1));
			dots.add((ImageView) findViewById(R.id.dot2));

		} else {
			// A zero delay still queues the message, so autoLogin runs after onCreate has
			// returned.
			handler.sendEmptyMessageDelayed(1, 0);
		}
	}

	private void initApp() {
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read and stored before any login attempt.
		String uuid = TelephonyMgr.getDeviceId();

		WhApplication.setUDID(uuid);
	}

	private void goLogin() {
		turnToActivity(LoginActivity.class);
	}

	private void autoLogin() {
		String name = SettingUtil.getInstance(this).getUserName();
		String pwd = SettingUtil.getInstance(this).getLoginPwd();
		// A missing name or password skips the network login and goes straight to the login
		// screen.
		if (Utils.isEmpty(name) || Utils.isEmpty(pwd)) {
			handler.sendEmptyMessage(2);
		} else {
			login(name, pwd);
		}
	}

	@Override
	protected void onLoginSuccess() {
		super.onLoginSuccess();
		turnToActivity(MainActivity.class);
	}

	@Override
	protected void onLoginFailed(String suc) {
		super.onLoginFailed(suc);
		// A failed auto-login falls back to the manual login screen.
		goLogin();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page, so while swiping from page 0 toward 1 the first
		// dot stays highlighted until page 1 fills the view.
		for (int i = 0; i < dots.size(); i++) {
			if (i == position) {
				dots.get(i).setImageResource(R.drawable.dot_pressed);
			} else {
				dots.get(i).setImageResource(R.drawable.dot);
			}
		}

		// The last page (position 1) shows the nowGO button. The matching fragment's initView is
		// called on every scroll callback, not once.
		if (position == 1) {
			mfragment2.initView();
			nowGO.setVisibility(View.VISIBLE);
		} else {
			nowGO.setVisibility(View.GONE);
			if (position == 0) {
				mfragment1.initView();
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Reads the outer fragmentList, so that list must be filled before setAdapter, as
			// startApp does.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.now:
			// Skipping the guide goes to the login screen through message 2, not through
			// autoLogin.
			handler.sendEmptyMessage(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static class MyHandler extends Handler {

		private WeakReference<SplashActivity> mOuter;

		public MyHandler(SplashActivity activity) {
			mOuter = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				// Message 1 is posted only from startApp's no-guide branch.
				outer.autoLogin();
				break;
			case 2:
				outer.goLogin();
				break;
			default:
				break;
			}
		}
	}
}

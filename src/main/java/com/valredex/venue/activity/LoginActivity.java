/*
 * Runs the sign-in screen. initViews binds the annotated fields, prefills the saved user name and
 * creates the handler. A tap on the login button checks the inputs locally and then passes phone
 * and password to the inherited login call. The base activity reports the result through
 * onLoginSuccess, which opens MainActivity, or through onLoginFailed, which shows the returned
 * message. The back key uses the isOnBack and ondownTime pair so that one press only warns.
 */
package com.valredex.venue.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.util.ContactUs;
import com.valredex.venue.util.EditTextCheck;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.util.Utils;

import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends WHBaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.register_phone)
	EditText register_phone;
	@ViewInject(id = R.id.pwd)
	EditText pwd;
	@ViewInject(id = R.id.title_text)
	TextView title;
	@ViewInject(id = R.id.login, click = "onClick")
	Button login;
	@ViewInject(id = R.id.login_contact, click = "onClick")
	Button login_contact;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private MyHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initViews();
	}

	private void initViews() {
		// The @ViewInject ids are looked up in the layout set in onCreate, so this must run after
		// setContentView or the fields stay null.
		FinalActivity.initInjectedView(this);
		mHandler = new MyHandler(this);

		title.setText(R.string.string25);

		// Only a non-empty stored name is written into the phone field, so a first launch leaves
		// the field as the layout defines it.
		String nameHistory = SettingUtil.getInstance(this).getUserName();
		if(!Utils.isEmpty(nameHistory)){
			register_phone.setText(nameHistory);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login:
			doLogin();
			break;
		case R.id.login_contact:
			Call();
			break;

		default:
			break;
		}
	}

	private void Call() {
		ContactUs.getInstance(LoginActivity.this).call(
				getString(R.string.string26));
	}

	private void doLogin() {
		// Both inputs are trimmed, so a phone made only of spaces counts as empty, and " abc123 "
		// is checked and sent as "abc123".
		String phone = register_phone.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(this, R.string.string28, Toast.LENGTH_SHORT).show();
		} else {
			String password = pwd.getText().toString().trim();
			if (EditTextCheck.checkPwdContainChinese(password)) {
				Toast.makeText(this, R.string.string29, Toast.LENGTH_SHORT)
						.show();
			} else if (password.length() < 6) {
				Toast.makeText(this, R.string.string30, Toast.LENGTH_SHORT)
						.show();
			} else {
				showMyDialog();
				if(Utils.isEmpty(password) || Utils.isEmpty(phone)){
					Toast.makeText(this, R.string.string31, Toast.LENGTH_SHORT)
					.show();
				}else{
				login(phone, password);
				}
			}
		}
	}

	@Override
	protected void onLoginSuccess() {
		// The target screen is chosen only here. The message handling for a failure stays in the
		// override below.
		turnToActivity(MainActivity.class);
	}

	@Override
	protected void onLoginFailed(String resutltMsg) {
		// The base handling runs first, then the server's message is shown through the application
		// context.
		super.onLoginFailed(resutltMsg);
		Toast.makeText(getApplicationContext(), resutltMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * isOnBack stays true after the first press, so each later press is measured against
	 * ondownTime. A press 1500 ms later exits, while one 2500 ms later only warns again and
	 * restarts the window.
	 */
	private boolean isOnBack = false;
	private long ondownTime;

	// A second back press within two seconds exits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isOnBack) {
				if (event.getDownTime() - ondownTime > 2000) {
					Toast.makeText(this, R.string.string27, Toast.LENGTH_SHORT)
							.show();
					ondownTime = event.getDownTime();
					return true;
				} else {
					finish();
					// finish alone would close only this screen. Killing the process ends the
					// whole app.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} else {
				Toast.makeText(this, R.string.string27, Toast.LENGTH_SHORT)
						.show();
				ondownTime = event.getDownTime();
				isOnBack = true;
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the activity only through a weak reference, so queued messages don't keep a closed
	 * screen in memory. handleMessage returns without acting on any message.
	 */
	static class MyHandler extends Handler {

		private WeakReference<LoginActivity> mOuter;

		public MyHandler(LoginActivity activity) {
			mOuter = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity outer = mOuter.get();
			if (null == outer) {
				return;
			}

		}
	}
}

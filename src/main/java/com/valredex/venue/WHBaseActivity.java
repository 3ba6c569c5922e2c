/*
 * Each screen registers with ActivityStack on create and unregisters on destroy, so
 * ActivityStack.finishActivity can close them all. The class also offers navigation helpers and
 * one loading dialog per screen, built when first needed. Its login request saves a successful
 * result to SettingUtil and reports through the onLoginSuccess or onLoginFailed hooks that
 * subclasses override.
 */
package com.valredex.venue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * Base of every screen: keeps it on ActivityStack, opens other screens, shows the loading dialog
 * and logs in.
 */
public class WHBaseActivity extends FragmentActivity {
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the screen is destroyed, so the dialog is not left attached to a dead
		// window.
		disMissDialog();
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	// opens the screen and closes this one
	public void turnToActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// Finishing after the start removes this screen from the back stack, so Back from the new
		// screen does not return here.
		finish();
	}

	public void turnToNextActivity(Class<?> cls) {
		turnToNextActivity(cls, null);
	}

	public void turnToNextActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showMyDialog() {
		// Built once and reused by later calls; it is cancelable, so Back hides it.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setContentView(R.layout.loading_dialog);
			loadingDialog.setCancelable(true);
		}
		// Showing a dialog on a finishing screen can fail, so the dialog is skipped then.
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	public void disMissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Both callbacks dismiss the loading dialog, which callers may show before this.
	 */
	protected void login(final String name, final String pwd) {
		ProtocolManager.getInstance(this).postJson("http://venue-api.example/BaseFunction/Login",
				JsonUtil.login(name, pwd), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						disMissDialog();
						String msg = null;
						try {
							JSONObject obj = new JSONObject(t);
							// On success the name, password and venue are saved, the global login
							// flag is set and onLoginSuccess runs. VenueID is required: getString
							// throws if it is absent, which lands in the catch. VenueName is
							// optional.
							if (JsonParser.getInstance(WHBaseActivity.this).parseLogin(t)) {
								SettingUtil setting = SettingUtil.getInstance(WHBaseActivity.this);
								setting.saveUserName(name);
								setting.saveLoginPwd(pwd);
								setting.saveVenueID(obj.getString("VenueID"));
								setting.saveVenueName(obj.optString("VenueName"));
								WhApplication.isLogin = true;
								onLoginSuccess();
								return;
							}
							// Otherwise the server's ResultMessage, or an exception's message,
							// goes to onLoginFailed. Either can be empty or null.
							msg = obj.optString("ResultMessage");
						} catch (Exception e) {
							msg = e.getMessage();
						}
						onLoginFailed(msg);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						disMissDialog();
						// Network failures pass on the library's error text.
						onLoginFailed(strMsg);
					}
				});
	}

	protected void onLoginSuccess() {
	}

	protected void onLoginFailed(String msg) {
	}
}

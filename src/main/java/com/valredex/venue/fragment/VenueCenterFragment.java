/*
 * Account page for the signed-in venue: it shows the venue name and app version, and sends row
 * taps to logout, messages, a phone call, feedback or a version check. Logout asks for
 * confirmation first. The confirm button posts message 0 to a weakly held handler, which
 * overwrites the stored login password and moves to the login screen. The version check posts the
 * venue ID to the version service and opens an update dialog only for ResultCode "100" with a
 * LastestVersion that Utils.isUpdate accepts.
 */
package com.valredex.venue.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.WhApplication;
import com.valredex.venue.activity.FeedBackActivity;
import com.valredex.venue.activity.LoginActivity;
import com.valredex.venue.activity.MessageActivity;
import com.valredex.venue.entity.UpdateApp;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.ContactUs;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.LogManager;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.util.UpdateManager;
import com.valredex.venue.util.Utils;

import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class VenueCenterFragment extends BaseFragment implements View.OnClickListener{
	
	public static final String TAG = "venuecenter";
	private View root;
	@ViewInject(click = "onClick", id = R.id.count)
	TextView center_count;
	@ViewInject(id = R.id.center_exit)
	TextView center_exit;
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "onClick", id = R.id.ver)
	TextView center_version;
	/**
	 * These rows are found by findViewById rather than injected, and initView wires each of them
	 * to onClick.
	 */
	private RelativeLayout c_msg,c_contact,c_feedback,c_version,c_count;
	private MyHandler mHandler;
	/**
	 * Holds the venue name read from settings and shown on the count row.
	 */
	String venueCount = "";
	
	// 初始化
	public static VenueCenterFragment newInstance(Bundle bundle) {
		VenueCenterFragment fragment = new VenueCenterFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
		// 设置视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused; a cached view is detached from its old parent before it is
		// returned again.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_venuecenter, container, false);
			initView();
		} else {
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null)
				p.removeView(root);
		}
		return root;
	}
	// 设置布局
	private void initView() {
		// Injection must come first; count and ver get their click binding from the annotations,
		// while the rows get listeners below.
		FinalActivity.initInjectedView(this, root);
		c_count = (RelativeLayout)root.findViewById(R.id.center_count);
		c_msg = (RelativeLayout)root.findViewById(R.id.center_msg);
		c_contact = (RelativeLayout)root.findViewById(R.id.center_contact);
		c_feedback = (RelativeLayout)root.findViewById(R.id.center_feedback);
		c_version = (RelativeLayout)root.findViewById(R.id.center_version);
		title_text.setText(R.string.string4);
		venueCount = SettingUtil.getInstance(getActivity()).getVenueName();
		center_count.setText(venueCount);
		// setFlags replaces every paint flag, so anti-aliasing is passed together with the
		// underline.
		center_exit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		// The label is string21 followed by AppVer with every "A" removed.
		center_version.setText(getString(R.string.string21)+WhApplication.AppVer.replace("A", ""));
		mHandler = new MyHandler(this);
		c_count.setOnClickListener(this);
		c_msg.setOnClickListener(this);
		c_contact.setOnClickListener(this);
		c_feedback.setOnClickListener(this);
		c_version.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The venue-name text and its surrounding row both open the logout prompt.
		case R.id.count:
		case R.id.center_count:
		    ifLogout();
			break;
		case R.id.center_msg:
			turnToNextActivity(MessageActivity.class);
			break;
		case R.id.center_contact:
			Call();
			break;
		case R.id.center_feedback:
			turnToNextActivity(FeedBackActivity.class);
			break;
		case R.id.ver:
		case R.id.center_version:
			updateApp();
			break;
		}
	}
	 
    //拨打电话
	private void Call(){
		// The number to dial comes from a string resource.
		ContactUs.getInstance(getActivity()).call(getString(R.string.string26));
	}
    //询问是否注销
	private void ifLogout() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.layout_dialog_connect, null);
		TextView content = (TextView) layout.findViewById(R.id.content);
		content.setText(R.string.logout);
		// The custom layout is put on the dialog's window after show(). With setCancelable(false),
		// only its sure and cancel buttons close it.
		final Dialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		Button bt = (Button) layout.findViewById(R.id.sure);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout is routed through the handler, which drops the message if the fragment is
				// already gone.
				mHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		Button btCancel = (Button) layout.findViewById(R.id.cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
	}
	//注销
	private void LogoutLocal() {
		try {
			// Only the saved password is overwritten here before the app switches to
			// LoginActivity. Any exception from either step is caught, and the user stays on this
			// page.
			SettingUtil.getInstance(root.getContext()).saveLoginPwd(
					"");
			turnToActivity(LoginActivity.class);
		} catch (Exception e) {

		}
	}
	private void updateApp() {
		String id = SettingUtil.getInstance(getActivity()).getVenueID().toString();
		AjaxParams params = JsonUtil.clrMsg(id);
		ProtocolManager.getInstance(getActivity()).postJson(
				"http://api.venue.example/BaseFunction/VersionInfo", params,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed version request shows nothing to the user.
						super.onFailure(t, errorNo, strMsg);

					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogManager.e("update", t);
						UpdateApp appInfo = (UpdateApp) JsonParser
								.getInstance(
										getActivity()
												.getApplicationContext())
								.jsonToObject(t, UpdateApp.class);
						// Both the parsed object and its ResultCode are null-checked, so a
						// malformed response is ignored silently.
						if (appInfo != null && appInfo.ResultCode != null
								&& appInfo.ResultCode.equals("100")) {
							// The update dialog appears only when Utils.isUpdate accepts the
							// reported version.
							if (appInfo.LastestVersion != null
									&& Utils
											.isUpdate(appInfo.LastestVersion)) {
							UpdateManager updatemanager = new UpdateManager(
									getActivity(), appInfo);
							updatemanager.showNoticeDialog();
							}

						}
					}

				});
	}
	// Handler
	static class MyHandler extends android.os.Handler {
		private WeakReference<VenueCenterFragment> mOuter;
		public MyHandler(VenueCenterFragment centerFragment) {
			mOuter = new WeakReference<VenueCenterFragment>(centerFragment);
		};

		@Override
		public void handleMessage(Message msg) {
			final VenueCenterFragment outer = mOuter.get();
			// A message that arrives after the fragment has been collected is dropped.
			if (outer != null) {
				switch (msg.what) {
					case 0:
						// 注销
						outer.LogoutLocal();
						break;
				}
			}
		}

	}
 }

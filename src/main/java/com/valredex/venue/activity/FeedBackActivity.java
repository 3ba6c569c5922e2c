/*
 * Collects a feedback message and an optional contact string, limits the message to 200 characters
 * with a live remaining count, and posts both with the venue ID to the feedback endpoint. The
 * version label combines the app version, device model and Android release. Pressing submit
 * disables the button, and MyHandler re-enables it two seconds later whatever the request does; a
 * successful response closes the screen.
 */
package com.valredex.venue.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.WhApplication;
import com.valredex.venue.entity.Respond;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;

import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FeedBackActivity extends WHBaseActivity implements View.OnClickListener{
	@ViewInject(id=R.id.title_text)
	TextView title;
	@ViewInject(id=R.id.message_suggest)
	EditText message_suggest;
	@ViewInject(click="onClick", id=R.id.clr_msg)
	TextView commit_suggest;
	@ViewInject(click="onClick", id = R.id.back)
	ImageButton back;
	@ViewInject(id=R.id.contract_way)
	EditText contract_way;
	@ViewInject(id=R.id.version_message)
	TextView version_message;
	
	private MyHandler mHandler;
	private TextView numbers;
	/**
	 * Character limit for the message; both the counter and the trimming in afterTextChanged use
	 * it.
	 */
	private int num = 200;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initview();
	}

	private void initview(){
		FinalActivity.initInjectedView(this);
		mHandler = new MyHandler(this);
		title.setText(R.string.string20);
		back.setVisibility(View.VISIBLE);
		numbers = (TextView)findViewById(R.id.numbers);
		// The starting count matches num while the message is empty.
		numbers.setText("200");
		message_suggest.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters, e.g. 150 typed leaves 50.
				int number = num-s.length();
				numbers.setText(""+number);
				selectionStart = message_suggest.getSelectionStart();
				selectionEnd = message_suggest.getSelectionEnd();
				// Past the limit, the character just before the cursor is removed and the cursor
				// moves back one. E.g. a 201st character typed at the end gives start 201, deletes
				// the range 200 to 201, and leaves the cursor at 200.
				if(temp.length()>num){
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart - 1;
					message_suggest.setText(s);
					message_suggest.setSelection(tempSelection);
				}
			}
		});
		commit_suggest.setText(R.string.string36);
		commit_suggest.setVisibility(View.VISIBLE);
		// Version text is optional: any failure while building it is printed and leaves the label
		// unchanged.
		try{
			initVersion();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void initVersion(){
			// Removes every A from AppVer before it is shown after the V.
			String appVer = WhApplication.AppVer.replace("A", "");
			String androidVer = Build.VERSION.RELEASE;
			String phoneType="" + Build.MODEL;  
			String ver_message = "运动世界场馆V"+appVer+"/"+phoneType+" Android"+androidVer;
			version_message.setText(ver_message);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// Hides the keyboard using the back button's window token before the screen closes.
			hideInputMethod(v);
			finish();
			break;
		case R.id.clr_msg:
			// Disabled here and re-enabled by message 0 after 2 s, which holds off repeat submits
			// whether or not the request was sent or has finished.
			commit_suggest.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(0, 2000);
			commitMessage();
			break;
		}
	}
	
	protected void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	
	private void commitMessage(){
		// Trimmed, so a message of only spaces counts as empty and is not sent.
		String message = message_suggest.getText().toString().trim();
		if(message.isEmpty()){
			Toast.makeText(getApplicationContext(), R.string.string37, Toast.LENGTH_SHORT).show();
		}else{
			String contract = contract_way.getText().toString().trim();
			String venueID = SettingUtil.getInstance(this).getVenueID().toString();
			AjaxParams params = JsonUtil.postSuggestMessage(venueID, message, contract);
			String uri = "http://venue-api.example/BaseFunction/OpinionFeedback";
			ProtocolManager.getInstance(this).postJson(uri, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					Respond suc = (Respond)JsonParser.getInstance(FeedBackActivity.this).jsonToObject(t, Respond.class);
					// A ResultCode of "100" thanks the user and closes the screen. Another parsed
					// result shows its ResultMessage, and a response that doesn't parse shows
					// nothing.
					if (suc!=null&&suc.ResultCode.equals("100")) {
						Toast.makeText(FeedBackActivity.this, R.string.string38, Toast.LENGTH_SHORT).show();
						finish();
					}else if(suc!=null){
						Toast.makeText(FeedBackActivity.this, suc.ResultMessage+"", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					Toast.makeText(FeedBackActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
				});
		}
	}
	static class MyHandler extends Handler {
		private WeakReference<FeedBackActivity> mOuter;
		
		public MyHandler(FeedBackActivity activity) {
			mOuter = new WeakReference<FeedBackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedBackActivity outer = mOuter.get();
			if( outer != null ){
				switch(msg.what){
				// Message 0 ends the two-second submit lock, and message 1 closes the screen.
				case 0:
					outer.commit_suggest.setEnabled(true);
					break;
				case 1:
					outer.finish();
					break;
				}
			}
		}
	};
}

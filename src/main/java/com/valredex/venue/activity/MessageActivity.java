/*
 * Shows the venue's messages as a paged pull-to-refresh list. reFresh resets page to 0 and posts a
 * request whose recallBack replaces msgLists with the parsed batch. loadMore requests the current
 * page, and its loadlBack appends to msgLists. Both callbacks advance page only on a non-empty
 * batch, and modify then switches the empty-state text and creates or refreshes the adapter. The
 * clear control opens a confirmation dialog. On confirm, ClearAllMsg posts a request, and
 * clearBack empties msgLists when the parser reports success. The venue id sent with every request
 * is read in onResume.
 */
package com.valredex.venue.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.adapter.MessageAdapter;
import com.valredex.venue.entity.MessageEntity;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.util.Utils;
import com.valredex.venue.view.VPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MessageActivity extends WHBaseActivity implements
		View.OnClickListener, VPullListView.OnRefreshLoadingMoreListener,
		VPullListView.ListViewScrollListener {
	@ViewInject(id = R.id.msg_list)
	VPullListView msg_list;
	@ViewInject(id = R.id.title_text)
	TextView title;
	@ViewInject(id = R.id.clr_msg, click = "onClick")
	TextView clr_msg;
	@ViewInject(id = R.id.back, click = "onClick")
	ImageButton back;
	@ViewInject(id = R.id.no_msg)
	TextView no_msg;

	private MyHandler mHandler;
	MessageAdapter adapter;
	/**
	 * msgList holds only the latest parsed batch. msgLists is the list the adapter is bound to, so
	 * it is changed in place and never reassigned.
	 */
	List<MessageEntity> msgList;
	/**
	 * The next page to request. After a refresh returns a non-empty first batch, page is 1 and the
	 * next loadMore asks for "1".
	 */
	int page = 0;
	List<MessageEntity> msgLists = new ArrayList<MessageEntity>();
	String id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		FinalActivity.initInjectedView(this);
		mHandler = new MyHandler(this);
		title.setText(R.string.string34);
		clr_msg.setText(R.string.string35);
		clr_msg.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);

		msg_list.setOnRefreshListener(this);
		msg_list.setOnSorllListener(this);

		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		id = SettingUtil.getInstance(this).getVenueID().toString();
	}

	/**
	 * The first call binds the adapter to msgLists. Later calls only notify it, since it already
	 * holds that same list.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new MessageAdapter(this, msgLists);
			msg_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void reFresh() {
		page = 0;
		AjaxParams params = JsonUtil.getMsg(id, page + "");
		ProtocolManager.getInstance(this).postJson(
				"http://api.example/BaseFunction/MsgCenter", params,
				recallBack);
		showMyDialog();
	}
	
	private void loadMore() {
		// msgLists got the batch's elements through addAll, so clearing the old batch does not
		// empty what is shown.
		if (msgList != null) {
			msgList.clear();
		}
		AjaxParams params = JsonUtil.getMsg(id, page + "");
		ProtocolManager.getInstance(this).postJson(
				"http://api.example/BaseFunction/MsgCenter", params,
				loadlBack);
		showMyDialog();
	}

	AjaxCallBack<String> recallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String response) {
			disMissDialog();
			msgList = JsonParser.getInstance(MessageActivity.this).getMsg(
					response);
			if (msgList != null && !msgList.isEmpty()) {
				page += 1;
				// A batch of fewer than 20 items, e.g. 12, calls onLoadMoreComplete(true), the
				// value loadlBack also passes for a final short page.
				if (msgList.size() < 20) {
					msg_list.onLoadMoreComplete(true);
				}
				if (msgLists != null) {
					msgLists.clear();
				}
				msgLists.addAll(msgList);
			} else if (msgList != null) {
				msgLists.clear();
			}
			// The refresh indicator stops on every successful path. modify then updates the
			// empty-state text and the adapter.
			msg_list.onRefreshComplete();
			modify();
		};

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// On failure page and msgLists stay unchanged, so the old list remains visible.
			disMissDialog();
			msg_list.onRefreshComplete();
		}
	};
	AjaxCallBack<String> loadlBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String response) {
			disMissDialog();
			msgList = JsonParser.getInstance(MessageActivity.this).getMsg(
					response);
			if (msgList != null && !msgList.isEmpty()) {
				page += 1;
				if (msgList.size() < 20) {
					msg_list.onLoadMoreComplete(true);
				} else {
					// Exactly 20 items passes false, so a batch of 20 is not treated as the last
					// page.
					msg_list.onLoadMoreComplete(false);
				}
				msgLists.addAll(msgList);
				modify();
			} else {
				// An empty batch passes true when the parser returned a list and false when it
				// returned null. page is not advanced in either case.
				msg_list.onLoadMoreComplete(msgList != null);
			}
		};

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			// page is unchanged, so the next loadMore requests the same page again.
			msg_list.onLoadMoreComplete(false);

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clr_msg:
			dialogNotice();
			break;
		default:
			break;
		}
	}

	static class MyHandler extends Handler {

		private WeakReference<MessageActivity> mOuter;

		public MyHandler(MessageActivity activity) {
			mOuter = new WeakReference<MessageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MessageActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 0:
					// Message 0 comes from onCreate and runs the first load after setup.
					outer.reFresh();
					break;
				case 1:
					outer.finish();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// The empty-state text is hidden while pulling. modify shows it again if the refreshed
		// list is still empty.
		no_msg.setVisibility(View.GONE);
		msgList = null;
		reFresh();
	}

	@Override
	public void onLoadMore() {
		msgList = null;
		loadMore();
	}

	@Override
	public void onGoTop(boolean isGoTop) {
		
	}

	private void modify() {
		if (msgLists.isEmpty()) {
			no_msg.setVisibility(View.VISIBLE);
			// Chooses the empty-state text by connectivity: string32 when Utils.isConnect is true,
			// string33 otherwise.
			if (Utils.isConnect(MessageActivity.this)) {
				no_msg.setText(R.string.string32);
			} else {
				no_msg.setText(R.string.string33);
			}
		}else{
			no_msg.setVisibility(View.GONE);
		}
		initAdapter();
	}
	
	public void dialogNotice() {
		LinearLayout  layout = (LinearLayout) LayoutInflater.from(MessageActivity.this).inflate(R.layout.layout_dialog_connect, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is set on the window after show(), replacing the content the
		// AlertDialog installs when shown.
		dialog.getWindow().setContentView(layout);
		TextView content = (TextView) layout.findViewById(R.id.content);
		content.setText(R.string.clearmsg);

		// Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window interact with the soft keyboard.
		dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		Button bt = (Button) layout.findViewById(R.id.cancel);
		bt.setText(R.string.cancel);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Button btCheck = (Button) layout.findViewById(R.id.sure);
		btCheck.setText(R.string.ok);
		btCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The dialog is dismissed before the clear request starts its own progress dialog.
				ClearAllMsg();
			}
		});

	}
	
	private void ClearAllMsg(){
		AjaxParams params = JsonUtil.clrMsg(id);
		ProtocolManager.getInstance(this).postJson(
				"http://api.example/BaseFunction/ClearMsg", params,
				clearBack);

		showMyDialog();
	}

	AjaxCallBack<String> clearBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String response) {
			disMissDialog();
			boolean suc = JsonParser.getInstance(MessageActivity.this).isSuccuss(response);
			// The local list is emptied only on reported success. initAdapter, not modify, runs
			// here, so the empty-state text isn't updated.
			if(suc){
				msgLists.clear();
				initAdapter();
			}
		};

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
		};
	};
}

/*
 * Shows a paginated, pull-to-refresh list of orders for one area, loaded from the reserve query
 * service. All steps are queued through MyHandler messages. Message 0 sets the header and queues
 * 1, message 1 posts the request for the current page, and a successful reply queues 2, which
 * binds or refreshes the adapter. The page counter and searchList are shared between the request,
 * its callback and the refresh and load-more listeners.
 */
package com.valredex.venue.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.adapter.SearchItemAdapter;
import com.valredex.venue.entity.SearchItem;
import com.valredex.venue.entity.SearchList;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.LogManager;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.view.PullToRefreshListViewInScrollView;
import com.valredex.venue.view.VPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MemberCardLayout extends LinearLayout implements VPullListView.OnRefreshLoadingMoreListener {

	Context context;
	String areaID = "";
	TextView goods_type;
	PullToRefreshListViewInScrollView lv_list;
	/**
	 * Index of the next page to request. It advances only in onSuccess after a full page arrives,
	 * so onLoadMore can resend with the value already moved on.
	 */
	int page = 0;
	/**
	 * Rows shown by the list. They are cleared only when a page-0 reply succeeds, so a failed
	 * refresh leaves the old rows on screen.
	 */
	List<SearchItem> searchList = new ArrayList<SearchItem>();
	SearchItemAdapter adapter;
	private MyHandler mHandler;

	public MemberCardLayout(Context context, String areaID) {
		super(context);
		this.context = context;
		this.areaID = areaID;
		init();
	}

	private void init() {
		inflate(context, R.layout.layout_search_list, this);
		mHandler = new MyHandler(this);

		goods_type = (TextView) findViewById(R.id.goods_type);

		lv_list = (PullToRefreshListViewInScrollView) findViewById(R.id.search_list);
		lv_list.setOnRefreshListener(this);

		// Posted rather than calling initView directly, so the first request starts after the
		// constructor has returned.
		mHandler.sendEmptyMessage(0);
	}

	private void initView() {
		goods_type.setText("会员卡");
		mHandler.sendEmptyMessage(1);
	}

	private void getList() {
		String venueid = SettingUtil.getInstance(context.getApplicationContext())
				.getVenueID().toString();
		// Sends an empty date and "1" in the third slot. TicketLayout sends its selected date and
		// "0" to the same endpoint.
		AjaxParams getListParams = JsonUtil.getOrderList(venueid, "", "1", areaID,
				page + "", 1);

		LogManager.e("member", getListParams.toString());

		ProtocolManager.getInstance(context.getApplicationContext())
				.postJson("https://api.venue.example/QueryReserve/OtherArea", getListParams,
						new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(context.getApplicationContext(), strMsg,
										Toast.LENGTH_SHORT).show();
								lv_list.onRefreshComplete();
								lv_list.onLoadMoreComplete(false);
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								LogManager.e("Member", t);

								SearchList result = (SearchList) JsonParser
										.getInstance(context.getApplicationContext())
										.jsonToObject(t, SearchList.class);
								// Only a parsed reply with ResultCode "100" counts. A null result,
								// for example from malformed JSON, takes the error branch below.
								if (result != null && result.ResultCode.equals("100")) {
									if (result.OrderList != null) {
										if (page == 0) {
											searchList.clear();
										}
										// Example: from page 0, a reply of 50 rows moves page to 1
										// and re-enables load-more. A following reply of 12 rows
										// locks load-more and leaves page at 1.
										if (result.OrderList.size() < 50) { // 服务端每页只取50条数据
											lv_list.onLoadMoreComplete(true);
											lv_list.lockLoadMore();
										} else {
											page++;
											lv_list.unLoadMore();
											lv_list.onLoadMoreComplete(false);
										}
										searchList.addAll(result.OrderList);

									} else {
										// A success without OrderList leaves the rows as they are
										// and ends the footer as finished.
										lv_list.onLoadMoreComplete(true);
									}
									lv_list.onRefreshComplete();
									mHandler.sendEmptyMessage(2);
								} else {
									// Used when the server gives no usable ResultMessage. Both the
									// spinner and the footer are then reset with false, not
									// locked.
									String msg = "会员卡订单加载失败";
									if (result != null && result.ResultMessage != null
											&& !result.ResultMessage.equals("")) {
										msg = result.ResultMessage;
									}
									Toast.makeText(context.getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									lv_list.onRefreshComplete();
									lv_list.onLoadMoreComplete(false);
								}
							}
						});

	}

	/**
	 * Builds the adapter over searchList on the first successful load and afterwards only notifies
	 * it. The rows must therefore change inside that same list object.
	 */
	private void initCousumeListAdapter() {
		if (adapter == null) {
			adapter = new SearchItemAdapter(context, searchList);
			lv_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Restarting at page 0 makes the next successful reply replace the rows instead of
		// appending to them.
		page = 0;
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Static, with a weak reference, so queued messages do not hold the layout. Messages that
	 * arrive after it is collected are dropped. The no-argument Handler constructor binds to the
	 * looper of the thread that creates the layout.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MemberCardLayout> mOuter;

		public MyHandler(MemberCardLayout mOuter) {
			super();
			this.mOuter = new WeakReference<MemberCardLayout>(mOuter);
		}

		@Override
		public void handleMessage(Message msg) {

			MemberCardLayout outer = mOuter.get();
			if (outer == null) return;
			switch (msg.what) {
			case 0:
				outer.initView();
				break;
			case 1:
				outer.getList();
				break;
			case 2:
				outer.initCousumeListAdapter();
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Lists orders for one area on the date chosen in a horizontal date strip, with pull-to-refresh
 * and paging. The flow is ordered by MyHandler messages. Message 0 builds the strip and queues 1,
 * message 1 reads the selected date from DateAdapter and posts the request for the current page,
 * and a successful reply queues 2 to bind or refresh the list adapter. Tapping a date or pulling
 * to refresh resets page to 0, so the next success replaces the rows instead of appending. The
 * page counter, date and searchList are shared by the listeners, the request and its callback.
 */
package com.valredex.venue.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.adapter.DateAdapter;
import com.valredex.venue.adapter.SearchItemAdapter;
import com.valredex.venue.entity.SearchItem;
import com.valredex.venue.entity.SearchList;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.DisplayUtil;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.LogManager;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.view.PullToRefreshListViewInScrollView;
import com.valredex.venue.view.VPullListView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TicketLayout extends LinearLayout implements
		AdapterView.OnItemClickListener, VPullListView.OnRefreshLoadingMoreListener {

	Context context;

	String areaID = "";
	/**
	 * Index of the date that is selected and scrolled to when the strip is first built.
	 */
	int datePosition = 30;
	int page = 0;
	/**
	 * Date of the latest request, overwritten from dateAdapter on every getList call.
	 */
	String date = "";
	TextView goods_type;
	PullToRefreshListViewInScrollView lv_list;
	/**
	 * Cleared only when a page-0 reply succeeds. A failed request for a new date keeps showing the
	 * previous rows.
	 */
	List<SearchItem> searchList = new ArrayList<SearchItem>();
	DateAdapter dateAdapter;
	HListView hlist;
	SearchItemAdapter adapter;
	private MyHandler mHandler;

	public TicketLayout(Context context, String areaID) {
		super(context);
		this.context = context;

		inflate(context, R.layout.layout_search_list, this);
		mHandler = new MyHandler(this);

		this.areaID = areaID;
		hlist = (HListView) findViewById(R.id.time_list);
		goods_type = (TextView) findViewById(R.id.goods_type);
		lv_list = (PullToRefreshListViewInScrollView) findViewById(R.id.search_list);
		lv_list.setOnRefreshListener(this);

		// getList reads dateAdapter, which initView creates. Queuing initView first, and letting
		// it queue message 1 last, keeps the request after the adapter exists.
		mHandler.sendEmptyMessage(0);
	}

	private void initView() {
		hlist.setVisibility(View.VISIBLE);
		// A 5 dp gap between date cells, converted to pixels.
		hlist.setDividerWidth(DisplayUtil.dip2px(5.0F));
		dateAdapter = new DateAdapter(context);
		dateAdapter.setDateSelected(datePosition);
		hlist.setAdapter(dateAdapter);
		// Selects and scrolls to the same index so the highlighted date is visible at start.
		hlist.setSelection(datePosition);
		// Tapping a date marks it in the adapter and re-requests from the first page. getList then
		// reads the new date from the adapter.
		hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dateAdapter.setDateSelected(position);
				page = 0;
				mHandler.sendEmptyMessage(1);
			}
		});

		goods_type.setText("场次");
		mHandler.sendEmptyMessage(1);
	}

	private void getList() {
		String id = SettingUtil.getInstance(context.getApplicationContext())
				.getVenueID().toString();
		// The date is taken from the adapter when the request is sent, so a load-more uses the
		// date selected at that moment.
		date = dateAdapter.getDate();

		// Sends the selected date and "0" in the third slot, whereas MemberCardLayout sends an
		// empty date and "1".
		AjaxParams getListParams = JsonUtil.getOrderList(id, date, "0", areaID, page + "",
				1);
		LogManager.e("TicketPost", getListParams.toString());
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
								LogManager.e("Ticket", t);

								SearchList result = (SearchList) JsonParser
										.getInstance(context.getApplicationContext()).jsonToObject(t,
												SearchList.class);
								// Accepts only a non-null result whose ResultCode is "100". A
								// parse failure gives null and takes the error branch.
								if (result != null && result.ResultCode.equals("100")) {
									if (result.OrderList != null) {
										if (page == 0) {
											searchList.clear();
										}
										// Example: a full 50-row reply on page 0 moves page to 1
										// and keeps load-more open. A 7-row reply then locks
										// load-more and leaves page where it is.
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
										// A success without OrderList keeps the current rows and
										// ends the footer as finished.
										lv_list.onLoadMoreComplete(true);
									}
									lv_list.onRefreshComplete();
									// The adapter update goes through the handler as message 2
									// rather than being done inline.
									mHandler.sendEmptyMessage(2);
								} else {
									// Fallback text used when the reply has no ResultMessage.
									// Spinner and footer are reset with false, not locked.
									String msg = "门票订单加载失败";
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
	 * The adapter is created once over searchList. Later loads only notify it, so the list object
	 * must not be replaced.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		// Resetting page makes the next successful reply replace the rows.
		page = 0;
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onLoadMore() {
		// Reuses the page value that onSuccess already advanced after the last full page.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Weak reference so pending messages do not keep the layout alive. Messages after collection
	 * are ignored.
	 */
	static class MyHandler extends Handler {
		private WeakReference<TicketLayout> mOuter;

		public MyHandler(TicketLayout mOuter) {
			super();
			this.mOuter = new WeakReference<TicketLayout>(mOuter);
		}

		@Override
		public void handleMessage(Message msg) {
			TicketLayout outer = mOuter.get();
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

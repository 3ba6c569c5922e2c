/*
 * Shows a paged list of coupon orders for the current venue, loaded from the server and displayed
 * through SearchItemAdapter inside a pull-to-refresh list. The constructor posts message 0, and
 * initView sets the heading and fetches the first page. Pull-to-refresh resets page to zero and
 * load-more keeps it. Both post message 1 to fetch again. Each successful reply fills searchList,
 * and message 2 then creates or refreshes the adapter over that same list.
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
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.view.PullToRefreshListViewInScrollView;
import com.valredex.venue.view.VPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CouponLayout extends LinearLayout implements VPullListView.OnRefreshLoadingMoreListener {
	Context context;
	private MyHandler mHandler;
	TextView goods_type;
	/**
	 * Only cleared and appended, never reassigned, so the list handed to the adapter stays the one
	 * being filled.
	 */
	List<SearchItem> searchList=new ArrayList<SearchItem>();
	SearchItemAdapter adapter;
	PullToRefreshListViewInScrollView lv_list;
	/**
	 * Zero-based page index sent with each request. It only advances when a full page of 50 rows
	 * arrives.
	 */
	int page=0;

	public CouponLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		inflate(context, R.layout.layout_search_list, this);
		mHandler = new MyHandler(this);
		goods_type=(TextView) findViewById(R.id.goods_type);
		lv_list = (PullToRefreshListViewInScrollView) findViewById(R.id.search_list);
		lv_list.setOnRefreshListener(this);
		// Posted rather than called directly, so initView runs after the constructor returns, on
		// the looper of the thread that built the handler.
		mHandler.sendEmptyMessage(0);
		
	}
	
// 0: init view, 1: load list, 2: refresh adapter
static class MyHandler extends Handler {
	
	/**
	 * The weak reference stops queued messages from keeping the layout alive, and handleMessage
	 * drops any message once the layout is collected.
	 */
	private  WeakReference<CouponLayout> mOuter;  
	 
    public MyHandler(CouponLayout couponLayout) {  
    	mOuter = new WeakReference<CouponLayout>(couponLayout); 
    }  

	@Override
	public void handleMessage(Message msg) {
		CouponLayout couponLayout = mOuter.get();  
		if (couponLayout == null) return;
		switch (msg.what) {
		case 0:
			couponLayout.initView();
			break;
		case 1:
			couponLayout.getList();
			break;
		case 2:
			couponLayout.initCousumeListAdapter();
			break;	
		default:
			break;
		}
	}

}

	private void initView() {
		goods_type.setText(R.string.string11);
		getList();
		
	}
	
	private void getList() {
		String id = SettingUtil.getInstance(context.getApplicationContext()).getVenueID().toString();
		// The page goes out as decimal text, for example page 2 becomes "2".
		AjaxParams params = JsonUtil.getMsg(id, page+"");
		ProtocolManager.getInstance(context.getApplicationContext()).postJson("http://booking.example/QueryReserve/Coupon", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context.getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
				lv_list.onRefreshComplete();
				lv_list.onLoadMoreComplete(false);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				SearchList result = (SearchList) JsonParser.getInstance(context.getApplicationContext()).jsonToObject(t, SearchList.class);
				if (result != null && result.ResultCode.equals("100")) {
					if (result.OrderList != null) {
						// Page 0 means a first load or a refresh, so old rows are dropped before
						// appending. Later pages append to what is already there.
						if (page == 0) {
							searchList.clear();
						}
						// a short page means there is nothing more to load
						if (result.OrderList.size() < 50) {
							lv_list.onLoadMoreComplete(true);
							lv_list.lockLoadMore();
						} else{
							// For example, 50 rows on page 0 move page to 1 so the next load-more
							// asks for page 1. A reply of 12 rows instead locks load-more and
							// leaves page unchanged.
							page++;
							lv_list.unLoadMore();
							lv_list.onLoadMoreComplete(false);
						}
						searchList.addAll(result.OrderList);
					} else {
						lv_list.onLoadMoreComplete(true);
					}
					lv_list.onRefreshComplete();
					// The adapter update goes through message 2 rather than being done inline.
					mHandler.sendEmptyMessage(2);
				} else {
					// Used when the reply can't be parsed, has a code other than "100", or carries
					// an empty message.
					String msg = "体验券订单加载失败";
					if (result != null && result.ResultMessage != null && !result.ResultMessage.equals("")) {
						msg = result.ResultMessage;
					}
					Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					lv_list.onRefreshComplete();
					lv_list.onLoadMoreComplete(false);
				}
			}
		});
	}
	
	
	
	private void initCousumeListAdapter() {
		if(adapter==null){
			adapter=new SearchItemAdapter(context, searchList);
			lv_list.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onRefresh() {
		// Resetting page before message 1 makes the reply clear the list instead of appending.
		page=0;
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(1);
	}



}

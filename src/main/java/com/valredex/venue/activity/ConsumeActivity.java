/*
 * Shows consumption statistics for one area or item on one date, with a paged list of orders that
 * opens an order detail screen. Network callbacks store their results in activity fields and post
 * messages to MyHandler, which applies them on the main thread: message 2 fetches a page, 3
 * redraws the labels and list, and 4 opens the detail. Refresh and load-more share the page
 * counter. A refresh resets it to 0, and a full page of 50 rows advances it.
 */
package com.valredex.venue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.adapter.ConsumeActivityAdapter;
import com.valredex.venue.entity.AreaInfo;
import com.valredex.venue.entity.ConsumeItem;
import com.valredex.venue.entity.ConsumeTypeItem;
import com.valredex.venue.entity.OrderComm;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.view.PullToRefreshListViewInScrollView;
import com.valredex.venue.view.VPullListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ConsumeActivity extends WHBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,VPullListView.OnRefreshLoadingMoreListener{
	@ViewInject(click="onClick", id = R.id.back)
	ImageButton back;
	@ViewInject(id=R.id.title_text)
	TextView title_text;
	@ViewInject(id=R.id.con_list)
	PullToRefreshListViewInScrollView lv;
	ConsumeActivityAdapter caAdapter;
	@ViewInject(id=R.id.con_type_type)
	TextView con_type_type;
	@ViewInject(id=R.id.con_consume_already)
	TextView money1;
	@ViewInject(id=R.id.con_consume_num)
	TextView con_consume_num;
	@ViewInject(id=R.id.con_sale_amount)
	TextView money2;
	@ViewInject(id=R.id.con_sale)
	TextView con_sale;
	@ViewInject(id=R.id.con_price)
	TextView con_price;
	@ViewInject(id=R.id.con_online)
	TextView con_online;
	/**
	 * Zero-based page index sent with each list request. At 0 the next response replaces couInfo
	 * and refreshes the totals, and onSuccess advances it only after a full page.
	 */
	int page = 0;
	String date = "";
	String type = "";
	String goodID = "";
	String orderID = "";
	String orderCode = "";
	OrderComm orderItem;
	/**
	 * The adapter holds this same list, so it is only cleared and appended in place, never
	 * reassigned.
	 */
	List<ConsumeItem> couInfo = new ArrayList<ConsumeItem>();
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the activity weakly, so queued or delayed messages don't keep a closed screen in
	 * memory; every case is skipped once it has been collected.
	 */
	static class MyHandler extends Handler{
		private WeakReference<ConsumeActivity> mOuter;
		
		public MyHandler(ConsumeActivity activity) {
			mOuter = new WeakReference<ConsumeActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConsumeActivity outer = mOuter.get();
			if( outer != null ){
				switch (msg.what) {
				case 0:
					break;
				case 2:
					outer.getOrderList();
					break;
				case 3:
					try{
						if(outer.page == 0){
							outer.con_consume_num.setText("已消费："+outer.consumedNum);
							outer.money1.setText("¥"+outer.consumed);
							outer.con_price.setText("¥"+outer.price);
							// Truncates the sold amount to one decimal, e.g. 12.37 becomes
							// floor(123.7)/10 = 12.3.
							double a_saled = Math.floor(outer.sold*10)/10;
							outer.con_sale.setText("已销售："+outer.soldNum);
							outer.money2.setText("¥"+a_saled);
							// A null or empty shelve time hides the online line instead of showing
							// an empty value.
							if(outer.shelveTime==null||outer.shelveTime.equals("")){
								outer.con_online.setVisibility(View.GONE);
							}else{
								outer.con_online.setText("上线时间:"+outer.shelveTime);
							}
						}
				
					}catch(Exception e){
				
					}
					// Runs even when the label block throws, because any exception there is
					// swallowed, so the list still updates.
					outer.initCousumeListAdapter();
					break;
				case 4:
					outer.goDetail();
					break;
				}
			}
		}
	};
	/**
	 * Totals copied from the first page of a response and read by MyHandler case 3.
	 */
	int consumedNum = 0;
	int soldNum = 0;
	Double consumed = 0.0;
	Double sold = 0.0;
	String price="";
	String shelveTime = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume);
		FinalActivity.initInjectedView(this);
		back.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initView runs on every start, so returning to this screen re-reads the extras and
		// fetches page 0 again.
		initView();
	}
	
	private void initView(){
		date = getIntent().getExtras().getString("Date");
		Message msg = new Message();
		// The Date extra must be present and at least five characters long, or substring throws;
		// for a yyyy-MM-dd value it leaves the MM-dd part.
		msg.obj = date.substring(5);
		msg.what = 0;
		mHandler.sendMessage(msg);
		AreaInfo areaInfo = (AreaInfo)getIntent().getExtras().getSerializable("ConsumeType");
		// Without a ConsumeType extra nothing is requested, and the title and type labels keep
		// their layout text.
		if( areaInfo != null ){
			type = areaInfo.Type + "";
			// Type 3 uses a fixed title string and type 0 a fixed type label; other types show the
			// area's own names.
			if( type.equals("3") ){
				title_text.setText(R.string.string11);
			}else{
				title_text.setText(areaInfo.AreaName);
			}
			if(type.equals("0")){
				con_type_type.setText(R.string.string12);
			}else{
				con_type_type.setText(areaInfo.Name);
			}
			// The area ID is sent as goodID, and onRefresh schedules the first page.
			goodID = (areaInfo.ID+"");
			onRefresh();
		}
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of couInfo, so position 1 selects couInfo[0].
				// orderID and orderCode must be set before doDetail, because its callback and
				// goDetail read them.
				int i = position - 1;
				orderID = couInfo.get(i).OrderID;
				orderCode = couInfo.get(i).AuthCode;
				doDetail();
			}
		});
	}
	
	private void getOrderList(){
		String venueID = SettingUtil.getInstance(this).getVenueID().toString();
		// The request filters by venue, date, type, goodID and the current page.
		AjaxParams params = JsonUtil.getConsumeActivity(venueID,date,type,goodID,page+"");
		String uri = "http://venue-api.example/StatisticConsume/AreaStatisticList";
		ProtocolManager.getInstance(this).postJson(uri, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
				// Closes the indicator that matches the request: the pull-down refresh for page 0,
				// and the load-more footer otherwise.
				if(page == 0){
					lv.onRefreshComplete();
				}else{
					lv.onLoadMoreComplete(false);
				}
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try{
					ConsumeTypeItem consume = (ConsumeTypeItem)JsonParser.getInstance(getApplicationContext()).jsonToObject(t, ConsumeTypeItem.class);
					// Only a parsed response whose ResultCode equals "100" changes state; any
					// other response just ends the load-more state.
					if(consume!=null&&consume.ResultCode.equals("100")){
						// Totals come only from the first page, and later pages add rows without
						// touching them.
						if(page==0){
							consumedNum = consume.ConsumedNum;//消费数
							soldNum = consume.SoldNum;//销售数
							consumed = consume.Consumed;//消费金额
							sold = consume.Sold;//销售金额
							price = consume.Price;
							shelveTime = consume.ShelveTime;
						}
						List<ConsumeItem> list = consume.GoodsList;
						if(list!=null){
							if(page == 0){
								couInfo.clear();
							}
							// A page of fewer than 50 rows is the last, so load-more is locked; 50
							// or more rows advance page and keep load-more open. E.g. 50 rows and
							// then 12 rows fetch pages 0 and 1, then stop.
							if(list.size()<50){
								lv.onLoadMoreComplete(true);
								lv.lockLoadMore();
							}else{
								page++;
								lv.unLoadMore();
								lv.onLoadMoreComplete(false);
							}
							couInfo.addAll(list);
						}else{
							lv.onLoadMoreComplete(true);
						}
						// UI changes are handed to MyHandler case 3 rather than applied here.
						mHandler.sendEmptyMessage(3);
					}else{
						lv.onLoadMoreComplete(false);
					}
					// Ends the pull-down indicator for any response that is handled without
					// throwing.
					lv.onRefreshComplete();
				}catch(Exception e){
					
				}
			}
		});
		
	}
	
	private void initCousumeListAdapter() {
		// The adapter is created once over couInfo; later fetches change that list in place and
		// only notify.
		if (caAdapter == null){
			caAdapter = new ConsumeActivityAdapter(getApplicationContext(),couInfo);
			lv.setAdapter(caAdapter);
		}else{
			caAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Formats epoch milliseconds as MM-dd when c is 0, and as yyyy-MM-dd for any other c.
	 */
	public static String getStringDate(Long date, int c){
    	SimpleDateFormat formatter;
    	if(c == 0 ){
    		 formatter = new SimpleDateFormat("MM-dd");  
    	}else{
    		 formatter = new SimpleDateFormat("yyyy-MM-dd");  
    	}
       return formatter.format(date);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		// Resetting page makes the next response replace couInfo. The 500 ms delay routes the
		// request through MyHandler case 2.
		page = 0;
		mHandler.sendEmptyMessageDelayed(2, 500);
	}

	@Override
	public void onLoadMore() {
		// Keeps page as onSuccess left it, so this fetches the page after the last full one.
		mHandler.sendEmptyMessageDelayed(2, 500);
	}
	private void doDetail(){
		String venueID = SettingUtil.getInstance(this).getVenueID().toString();
		AjaxParams params = JsonUtil.postCheckInfo(orderID,venueID,1);
		String uri = "http://venue-api.example/StatisticConsume/OrderDetail";
		ProtocolManager.getInstance(this).postJson(uri, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try{
					orderItem = (OrderComm)JsonParser.getInstance(getApplicationContext()).jsonToObject(t, OrderComm.class);
					// A ResultCode of "100" hands over to goDetail through message 4. Otherwise
					// the server's ResultMessage is shown, or a fixed text if nothing parsed.
					if(orderItem!=null&&orderItem.ResultCode.equals("100")){
						mHandler.sendEmptyMessage(4);
					}else{
						String msg = "查看失败";
						if(orderItem!=null){
							msg = orderItem.ResultMessage;
						}
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
			}
			});
	}
	
	private void goDetail(){
		// Copies the tapped row's auth code into the order before passing it on, because
		// ConsumeDetailActivity shows CustomCode as the consume code.
		orderItem.CustomCode = orderCode;
		Bundle bundle = new Bundle();
		bundle.putSerializable("Order", orderItem);
		turnToNextActivity(ConsumeDetailActivity.class,bundle);
	}
}

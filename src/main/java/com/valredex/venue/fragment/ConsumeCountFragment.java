/*
 * Shows a venue's consumption statistics for one day. It first loads the venue's areas and turns
 * them into horizontal tabs: a synthetic "全部" tab always comes first, and a coupon tab comes last
 * when the server reports coupons. It then requests the statistic list for the selected tab and
 * date, 50-row pages at a time, and shows the running totals and rows. UI steps go through
 * MyHandler: message 1 builds the tabs, 2 fetches a page, 3 redraws the totals and list, and 0
 * updates the date label. The handler, the HTTP callbacks, the tab clicks and the date picker all
 * share the fields page, position, date, areaList and areaInfo.
 */
package com.valredex.venue.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.activity.ConsumeActivity;
import com.valredex.venue.adapter.AreaHoriAdapter;
import com.valredex.venue.adapter.ConsumeAdapter;
import com.valredex.venue.entity.AreaInfo;
import com.valredex.venue.entity.AreaItem;
import com.valredex.venue.entity.AreaList;
import com.valredex.venue.entity.ConsumeCount;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.DisplayUtil;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.util.TimeCommonUtils;
import com.valredex.venue.view.DateTimePickerDialog;
import com.valredex.venue.view.PullToRefreshListViewInScrollView;
import com.valredex.venue.view.VPullListView;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ConsumeCountFragment extends BaseFragment implements View.OnClickListener, VPullListView.OnRefreshLoadingMoreListener, AdapterView.OnItemClickListener {
	
	public static ConsumeCountFragment newInstance(Bundle bundle) {
		ConsumeCountFragment fragment = new ConsumeCountFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	private View root;
	@ViewInject(id=R.id.title_text)
	TextView title;
	@ViewInject(click="onClick",id=R.id.clr_msg)
	TextView clr_msg;
	@ViewInject(id=R.id.venue_sports)
	HListView area_list;
	@ViewInject(id=R.id.consume_list)
	private PullToRefreshListViewInScrollView lv;
	AreaHoriAdapter areaAdapter;
	ConsumeAdapter consumeAdapter;
	@ViewInject(id=R.id.already_consume)
	TextView already_consume;
	@ViewInject(id=R.id.already_saled)
	TextView already_saled;
	/**
	 * Rows of the statistic list, gathered over all pages loaded so far. The list is only cleared
	 * and refilled in place, and the list adapter is built with it once.
	 */
	List<AreaInfo> areaInfo =new ArrayList<AreaInfo>();
	/**
	 * Area tabs as the server sends them, plus the synthetic entries: AreaID 0 means all areas and
	 * AreaID -1 means coupons.
	 */
	List<AreaList> areaList = new ArrayList<AreaList>();
	boolean hasCoupon = false;
	/**
	 * Index in areaList of the selected tab. getOrderList reads it to choose the request type.
	 */
	int position = 0;
	public static final String TAG = "consume" ;
	String date = "";
	Double al_consume =0.0,al_saled = 0.0;
	/**
	 * Page to request next. onRefresh resets it to 0, and each successful response adds one, so a
	 * failed request retries the same page.
	 */
	int page = 0;
	String areaID = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation. Before it is returned again it must
		// leave its old parent, or adding it to a new container would throw IllegalStateException.
		if(root == null){
			root = inflater.inflate(R.layout.fragment_consume, container, false);
			initView();
		}else{
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null) {
			    p.removeView(root);
			}
		}
		return root;
	}
	private MyHandler mHandler = new MyHandler(this);
    /**
     * Holds the fragment only weakly, so delayed messages cannot keep it alive. Messages that
     * arrive after it has been collected are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<ConsumeCountFragment> mOuter;
        public MyHandler(ConsumeCountFragment t) {
            mOuter = new WeakReference<ConsumeCountFragment>(t);
        }
        @Override
        public void handleMessage(Message msg) {
        	ConsumeCountFragment outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                case 0:
                	String date = (String) msg.obj;
					outer.clr_msg.setText(date);
                	break;
                case 1:
                	outer.initAreaListAdapter();
                	break;
                case 2:
                	outer.getOrderList();
                	break;
                case 3:
                	// page is incremented before message 3 is sent, so right after the first page
                	// it reads 1 and the totals are redrawn. Later pages leave the totals as they
                	// are.
                	if(outer.page == 1 || outer.page ==0){
                		// Truncates to one decimal, for example 12.36 becomes 123.6, then 123,
                		// then 12.3.
                		double a_consume =  Math.floor(outer.al_consume*10)/10;	
                		outer.already_consume.setText("已消费：￥"+a_consume);
                		double a_saled =  Math.floor(outer.al_saled*10)/10;	
                		outer.already_saled.setText("已销售：￥"+a_saled);
                	}
                	outer.initCousumeListAdapter();
                	break;
				}
            }
        }
    }
	Calendar mDate =Calendar.getInstance();
	private void initView() {
		// Must run before any annotated field is used, because it is what fills them.
		FinalActivity.initInjectedView(this, root);
		title.setText("消费统计");
		clr_msg.setVisibility(View.VISIBLE);
		clr_msg.setBackgroundResource(R.drawable.img_calender);

		int px = DisplayUtil.dip2px(10);
		clr_msg.setPadding(px, px, px, px);
		clr_msg.setTextColor(getResources().getColor(R.color.text_black));
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(this);
	}
	@Override
	public void onStart() {		
		super.onStart();
		// The area list is reloaded on every start, and its reply leads on to a full refresh
		// through message 1.
		AddList();
		date = SettingUtil.getInstance(getActivity()).getDate();
		if(!date.equals("") && !date.equals(getStringDate(System.currentTimeMillis(), 1))){		
			// A stored date has the form yyyy-MM-dd, and substring(5) keeps only the month and
			// day. An empty date, or today's date, shows the string13 label instead.
			clr_msg.setText(date.substring(5));
		}else{
			clr_msg.setText(R.string.string13);
		}
	}
	private void initAreaListAdapter() {
		// The "全部" entry always goes to index 0, and the coupon entry goes last only when
		// hasCoupon is set.
		// A failed reload keeps the list, so the entries of the last build are dropped first.
		if(!areaList.isEmpty()&&areaList.get(0).AreaID==0)
			areaList.remove(0);
		if(!areaList.isEmpty()&&areaList.get(areaList.size()-1).AreaID==-1)
			areaList.remove(areaList.size()-1);
		AreaList item = new AreaList();
		item.AreaID = 0L;
		item.Name = "全部";
		areaList.add(0,item);
		if(hasCoupon){
			AreaList item1 = new AreaList();
			item1.AreaID = -1L;
			item1.Name =  getString(R.string.string11);;
			areaList.add(item1);
		}
		if(areaAdapter == null){
			areaAdapter = new AreaHoriAdapter(getActivity(), areaList);
			areaAdapter.setAreaSelected(position);
			area_list.setAdapter(areaAdapter);
		}else{
			areaAdapter.notifyDataSetChanged();
		}	
		// With no stored or picked date, the day mDate held when the fragment was created is used,
		// as yyyy-MM-dd.
		if(date.equals(""))
			date = getStringDate(mDate.getTimeInMillis(), 1);
		onRefresh();
		// The listener is set again on each rebuild and replaces the one set before.
		area_list.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent,
					View view, int posi, long id) {
				if(!TimeCommonUtils.isFastDoubleClick()){
					areaAdapter.setAreaSelected(posi);
					position = posi;
					onRefresh();
				}	
			}
		});
	}
	/**
	 * Whether the request succeeds, fails or returns a code other than "100", message 1 is still
	 * sent, so the tabs get built from whatever areaList holds.
	 */
	private void AddList() {
		String id = SettingUtil.getInstance(getActivity()).getVenueID().toString();
		AjaxParams params = JsonUtil.clrMsg(id);
		ProtocolManager.getInstance(getActivity()).postJson("http://consume-api.example/StatisticConsume/AreaList", params, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(1);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				AreaItem area = (AreaItem) JsonParser.getInstance(getActivity()).jsonToObject(t, AreaItem.class);
				if(area!=null&&area.ResultCode.equals("100")){
					if(areaList!=null)
						areaList.clear();
					areaList.addAll(area.AreaList);
					if(area.HasCoupon==0){
						hasCoupon = false;
					}else{
						hasCoupon = true;
					}
				}
				mHandler.sendEmptyMessage(1);
			}
		});	
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("ds", String.valueOf(position));
		// Scrolls the tab strip back to the selected tab.
		area_list.setSelectionFromLeft(position, 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clr_msg://选择日历
			showDialog();
			break;
		}
	}
	public void showDialog() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity(), System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long millis) {									
				// Only month and day are compared. If the picked day matches mDate's month and
				// day, the label shows string13 instead of the date.
				String date1 = getStringDate(mDate.getTimeInMillis(), 0);
				String date2 = getStringDate(millis, 0);
				// The full yyyy-MM-dd form is kept for the requests.
				date  = getStringDate(millis, 1);
				System.out.println("时间1:"+date1+"时间2:"+date2+"时间3:"+date);
				Message msg = new Message();
				msg.what = 0;		
				if(date1.equals(date2)){
					msg.obj = getString(R.string.string13);
				}else{
					msg.obj = date2;
				}
				mHandler.sendMessage(msg);
				onRefresh();
			}
		});
		dialog.show();		
	}
	/**
	 * c == 0 gives "MM-dd", and any other value gives "yyyy-MM-dd". A new formatter is built on
	 * each call, with the default locale and time zone.
	 */
	public static String getStringDate(Long date,int c) {
	    SimpleDateFormat formatter;
	    if(c==0)
	    	formatter = new SimpleDateFormat("MM-dd");
	    else
	    	formatter = new SimpleDateFormat("yyyy-MM-dd");
	    return formatter.format(date);
     }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();
		bundle.putString("Date",date);
		// List positions are one ahead of areaInfo indexes, so row p opens areaInfo entry p-1.
		bundle.putSerializable("ConsumeType",areaInfo.get(position-1));
		turnToNextActivity(ConsumeActivity.class, bundle);
	}
	private void getOrderList() {
		String id = SettingUtil.getInstance(getActivity()).getVenueID().toString();
		String type ="";
		String areaid="";
		// Request types: "0" for all areas, "1" for coupons, "2" for one area, which is then sent
		// as areaid.
		if(areaList.get(position).AreaID == 0){
			type="0";
		}else if(areaList.get(position).AreaID == -1){
			type="1";
		}else{
			type = "2";
			areaid = areaList.get(position).AreaID.toString();
		}
		AjaxParams params = JsonUtil.getOrderList(id,date,type,areaid,String.valueOf(page),0);
		Log.i("ds", params.toString());
		ProtocolManager.getInstance(getActivity()).postJson("http://consume-api.example/StatisticConsume/StatisticList", params, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure both the refresh and load-more indicators are released, and page is
				// left as it was.
				Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
				lv.onLoadMoreComplete(false);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i(TAG, t);
				ConsumeCount consume=(ConsumeCount) JsonParser.getInstance(getActivity()).jsonToObject(t, ConsumeCount.class);			
				// On a first-page reply the old rows are dropped, even when the reply turns out to
				// be an error code.
				if(page==0)
					areaInfo.clear();
				if(consume!=null&&consume.ResultCode.equals("100")){		
					already_consume.setVisibility(View.VISIBLE);
					already_saled.setVisibility(View.VISIBLE);					
					if(consume.AreaInfo!=null){
						// Totals are taken only from the first page of the "全部" tab. Other tabs
						// keep showing the last totals for all areas.
						if(page==0 && position==0){
							al_consume = consume.Consumed;					
							al_saled =  consume.Sold;
						}
						if(page==0){
							areaInfo.clear();
						}
						// A page with fewer than 50 rows is treated as the last one, so load-more
						// is locked; a full page unlocks it again.
						if(consume.AreaInfo.size()<50){
							lv.onLoadMoreComplete(true);
							lv.lockLoadMore();
						}else{
							lv.unLoadMore();
							lv.onLoadMoreComplete(false);
						}
						areaInfo.addAll(consume.AreaInfo);
					}else{
						if(position==0){
							al_consume = 0.0;					
							al_saled = 0.0;
						}
						lv.onLoadMoreComplete(true);
					}
				}else if(consume!=null&&consume.ResultCode.equals("101")){
					if(page==0){
						already_consume.setVisibility(View.GONE);
						already_saled.setVisibility(View.GONE);
					}
					if(position==0){
						al_consume = 0.0;					
						al_saled =0.0;
					}
					Toast.makeText(getActivity(), consume.ResultMessage, Toast.LENGTH_SHORT).show();
					lv.onLoadMoreComplete(false);
				}
				// Any parsed reply advances the page, error replies included.
				page += 1;
				lv.onRefreshComplete();
				mHandler.sendEmptyMessage(3);
			}
		});
	}
	private void initCousumeListAdapter() {
		// The adapter is made once. After that only notifyDataSetChanged is needed, because
		// areaInfo is changed in place.
		if(consumeAdapter==null){
			consumeAdapter = new ConsumeAdapter(getActivity(), areaInfo);
			lv.setAdapter(consumeAdapter);
		}else{
			consumeAdapter.notifyDataSetChanged();
		}		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onRefresh() {
		// A refresh starts again from page 0, and the fetch is scheduled 500 ms later. Each quick
		// repeated call schedules its own fetch.
		page=0;
		mHandler.sendEmptyMessageDelayed(2, 500);
	}
	@Override
	public void onLoadMore() {
		// Load-more keeps the current page, which the last successful reply already advanced.
		mHandler.sendEmptyMessageDelayed(2, 500);
	}
}

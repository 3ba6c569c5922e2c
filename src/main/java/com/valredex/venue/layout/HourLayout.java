/*
 * Shows an hourly booking grid for one venue area on the selected date, and lets the user mark
 * free cells to close and closed cells to reopen, then submit both sets. Handler messages run the
 * steps in order: 0 sets up the date list, 1 fetches hour data for the selected date, 2 clears
 * pending selections and builds the hour list, and 3 redraws the header, the left column and the
 * cell table. The content scroll view drives the header and left-column scroll views so that they
 * stay aligned. Taps toggle entries in the close and open maps. The book button sends both maps
 * and, when the resulting message equals the built-in success text, clears close and reloads.
 */
package com.valredex.venue.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.adapter.DateAdapter;
import com.valredex.venue.entity.AreaHourInfo;
import com.valredex.venue.entity.Respond;
import com.valredex.venue.entity.VenueArea;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.DisplayUtil;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.view.CustomScrollView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HourLayout extends RelativeLayout implements AdapterView.OnItemClickListener,
		View.OnClickListener{
	/**
	 * Index of the selected date. Message 2 passes the remaining count to the date adapter only
	 * while this is below 7.
	 */
	int position=0;
	Context context;
	HListView hlist;
	DateAdapter dateAdapter;
	CustomScrollView left,top,content;
	String areaID = "";
	String date = "";
	String id = "";
	String startTimeString = "";
	String endTimeString = "";
	Button useButton;
	/**
	 * Each whole hour from opening to closing, inclusive. For example, 8:xx to 22:xx gives 8
	 * through 22, which is 15 entries. The header shows every entry, but a row has one cell fewer.
	 */
	ArrayList<Integer> timeList = new ArrayList<Integer>();
	/**
	 * Both maps are keyed by column then row as text, e.g. column 3, row 1 gives "3,1". A second
	 * tap on the same cell removes its entry.
	 */
	HashMap<String, VenueArea> close = new HashMap<String, VenueArea>();
	HashMap<String, VenueArea> open = new HashMap<String, VenueArea>();
	AreaHourInfo areaInfo;

	int rowTime = 0;
	int nowTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	private MyHandler mHandler;
	
	
	public HourLayout(Context context,String areaID) {
		super(context);
		this.context = context;
		inflate(context, R.layout.layout_hour, this);
		mHandler = new MyHandler(this);
		this.areaID = areaID;
		useButton=(Button) findViewById(R.id.bookButton);
		hlist=(HListView) findViewById(R.id.time_list_hour);
		top=(CustomScrollView) findViewById(R.id.scroll_top);
		left=(CustomScrollView) findViewById(R.id.scroll_left);
		content=(CustomScrollView) findViewById(R.id.scroll_content);
		// The header and the left column never fling on their own; the content listeners below
		// move them.
		top.setFlingEnabled(false);
		left.setFlingEnabled(false);
		// the header and the left column follow the content grid
		content.setAbortAnimationListner(new CustomScrollView.AbortAnimationListener() {
			
			@Override
			public void abortAnimation() {
				left.setAbortAnimateStop();
				top.setAbortAnimateStop();
			}
		});
		content.setScrollListener(new CustomScrollView.ScrollListener() {
			
			@Override
			public void scrollTo(int x, int y) {
				// The header takes only the horizontal offset and the left column only the
				// vertical one, so labels stay lined up with the cells.
				top.scrollTo(x, 0);
				left.scrollTo(0, y);
			}
		});
		content.setFlingListener(new CustomScrollView.FlingListener() {
			
			@Override
			public void flingListener(int velocityX, int velocityY) {
				// Both followers get the same velocities, so they track the content's fling.
				left.fling(velocityX, velocityY);
				top.fling(velocityX, velocityY);
			}
		});

		// Deferred to the handler, so initDate runs after construction finishes.
		mHandler.sendEmptyMessage(0);
	}
	
	// 0: init dates, 1: load list, 2: apply loaded data, 3: draw grid
	static class MyHandler extends Handler {
		
		/**
		 * The weak reference lets the layout be collected while messages are queued. A message
		 * arriving after that is ignored.
		 */
		private  WeakReference<HourLayout> mOuter;  
		 
	    public MyHandler(HourLayout hourLayout) {  
	    	mOuter = new WeakReference<HourLayout>(hourLayout); 
	    }  

		@Override
		public void handleMessage(Message msg) {
			HourLayout hourLayout = mOuter.get();  
			if (hourLayout == null) return;
			switch (msg.what) {
			case 0:
				hourLayout.initDate();
				break;
			case 1:
				// Any exception while building or sending the request is caught and ignored, so
				// the grid keeps its current contents.
				try{
					hourLayout.getList();
				}catch(Exception e){
					
				}
				break;
			case 2:
				try{
				// The remaining count is applied only for the first seven dates in the list.
				if(hourLayout.position<7)
					hourLayout.dateAdapter.setRemain(hourLayout.areaInfo.RemainField);
				// Pending selections are keyed by column and row. They are cleared before the new
				// grid is drawn so that they can't point at cells of a different date's data.
				hourLayout.open.clear();
				hourLayout.close.clear();
				
					hourLayout.initTime();
				}catch(Exception e){
					
				}
				break;
			case 3:
				hourLayout.drawChilds();
				break;
			default:
				break;
			}
		}

	}
	
	private void initDate() {
		useButton.setOnClickListener(this);
		dateAdapter = new DateAdapter(context,0);
		dateAdapter.setDateSelected(0);
		hlist.setAdapter(dateAdapter);
		hlist.setDividerWidth(DisplayUtil.dip2px(5.0F));
		hlist.setSelection(0);
		hlist.setVisibility(VISIBLE);
		hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int posi, long id) {
				// The position is stored before the request, so message 2 can check it when the
				// reply arrives.
				position=posi;
				dateAdapter.setDateSelected(posi);
				mHandler.sendEmptyMessage(1);
				
			}
		});
		
		// Loads the first date, which was selected above, without waiting for a tap.
		mHandler.sendEmptyMessage(1);
	}
	
	private void initTime() {
		startTimeString=areaInfo.OpenTime;
		endTimeString=areaInfo.CloseTime;
		// The hour is the text before the first colon, so "08:30" gives 8 and the minutes are
		// ignored. A time with no colon makes substring throw, which the try block in message 2
		// absorbs.
		int start=Integer.parseInt((startTimeString.substring(0, startTimeString.indexOf(":"))));
		int end=Integer.parseInt((endTimeString.substring(0, endTimeString.indexOf(":"))));
		int hours=end-start;
		timeList.clear();
		// The loop is inclusive, giving hours + 1 entries from start through end.
		for(int i=0;i<=hours;i++){
			int hour=start+i;
			timeList.add(hour);
		}
		mHandler.sendEmptyMessage(3);
	}
	public void drawChilds(){
		((ViewGroup)top.getChildAt(0)).removeAllViews();
		((ViewGroup)left.getChildAt(0)).removeAllViews();
		((ViewGroup)content.getChildAt(0)).removeAllViews();
		// Left labels come from FieldName, while the table rows below come from FieldID. The two
		// lists are expected to be the same length to stay aligned.
		for(int i=0;i<areaInfo.FieldName.size();i++){
			LinearLayout ll=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_textview_left, null);
			((TextView)ll.getChildAt(0)).setText(areaInfo.FieldName.get(i));
			((ViewGroup)left.getChildAt(0)).addView(ll);
		}
		for(int i=0;i<timeList.size();i++){
			LinearLayout ll=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_textview_header, null);
			((TextView)ll.getChildAt(0)).setText(timeList.get(i)+":00");
			((TextView)ll.getChildAt(0)).setBackgroundResource(R.drawable.yuding_leftbg_white);
			((ViewGroup)top.getChildAt(0)).addView(ll);
		}

		// status 0: free, 1: booked, otherwise: closed
		for(int i=0;i<areaInfo.FieldID.size();i++){
			// Row i matches FieldID.get(i) and FieldStatus.get(i), and its cells are indexed by
			// column j.
			final TableRow tableRow=new TableRow(context);
			((TableLayout)content.getChildAt(0)).addView(tableRow);
			// Each cell covers the hour starting at timeList.get(j), so the closing hour starts
			// none. For example, 8 through 22 gives 14 cells per row.
			for(int j=0;j<timeList.size()-1;j++){
				LinearLayout ll=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_textview_content, null);
				// A null or negative price marks the whole column unavailable for every field. The
				// cell is grey, empty and has no tap listener.
				if(areaInfo.PeriodPrice.get(j) ==null||areaInfo.PeriodPrice.get(j)<0){
					((TextView)ll.getChildAt(0)).setText("");
					((TextView)ll.getChildAt(0)).setBackgroundResource(R.drawable.yuding_bg_gray);
				}else {
				// A free cell carries its row and column as tags, so the shared listener can find
				// its slot. A tap toggles its entry in close.
				if(areaInfo.FieldStatus.get(i).get(j)==0){
					((TextView)ll.getChildAt(0)).setTag(R.id.tag_row,i);
					((TextView)ll.getChildAt(0)).setTag(R.id.tag_col,j);
					((TextView)ll.getChildAt(0)).setText(""+String.valueOf(areaInfo.PeriodPrice.get(j)));
					((TextView)ll.getChildAt(0)).setBackgroundResource(R.drawable.yuding_bg_white);
					rowTime=timeList.get(j);
						((TextView)ll.getChildAt(0)).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								final int colselect = (Integer) v.getTag(R.id.tag_col);
								final int rowselect = (Integer) v.getTag(R.id.tag_row);
								// A cell with empty text ignores the tap.
								if(!((TextView)v).getText().toString().equals("")){
									closeArea(v, colselect,rowselect);
								}
							}
						});
				}else if(areaInfo.FieldStatus.get(i).get(j)==1){
					((TextView)ll.getChildAt(0)).setText(""+String.valueOf(areaInfo.PeriodPrice.get(j)));
					((TextView)ll.getChildAt(0)).setBackgroundResource(R.drawable.yuding_bg_blue);
					
				}else {
					((TextView)ll.getChildAt(0)).setTag(R.id.tag_row,i);
					((TextView)ll.getChildAt(0)).setTag(R.id.tag_col,j);
					((TextView)ll.getChildAt(0)).setText(""+String.valueOf(areaInfo.PeriodPrice.get(j)));
					((TextView)ll.getChildAt(0)).setBackgroundResource(R.drawable.yuding_bg_juhong);
					((TextView)ll.getChildAt(0)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final int colselect = (Integer) v.getTag(R.id.tag_col);
							final int rowselect = (Integer) v.getTag(R.id.tag_row);
							openArea(v, colselect,rowselect);
						}
					});
				}
			}
				// Every cell is added to the row, whichever branch styled it, so columns stay
				// aligned with the header.
				tableRow.addView(ll);	
				
			}
		}
		
	}
	private void closeArea(View v, int col,int row){
		// The first tap stores a VenueArea whose Period is the column's starting hour and whose
		// FieldID is the row's field. For example, column 2 in 8 through 22 gives Period "10". A
		// second tap removes it and restores the free background.
		if(close.containsKey(col+","+row)){
			close.remove(col+","+row);
			((TextView)v).setBackgroundResource(R.drawable.yuding_bg_white);
		}else{
			((TextView)v).setBackgroundResource(R.drawable.yuding_bg_juhong);
			VenueArea area = new VenueArea();
			area.Period = "" + String.valueOf(timeList.get(col));
			area.FieldID = "" + String.valueOf(areaInfo.FieldID.get(row));
			close.put(col+","+row, area);
		}
	}
	private void openArea(View v, int col,int row){
		// This mirrors closeArea for closed cells: the first tap records a reopen and shows the
		// cell as free, and a second tap undoes both.
		if(open.containsKey(col+","+row)){
			open.remove(col+","+row);
			((TextView)v).setBackgroundResource(R.drawable.yuding_bg_juhong);
		}else{
			((TextView)v).setBackgroundResource(R.drawable.yuding_bg_white);
			VenueArea area = new VenueArea();
			area.Period = "" + String.valueOf(timeList.get(col));
			area.FieldID = "" + String.valueOf(areaInfo.FieldID.get(row));
			open.put(col+","+row, area);
		}
	}
	
	
	private void getList() {
		// The venue id and the selected date are read fresh for every request, so a tap on another
		// date takes effect immediately.
		id = SettingUtil.getInstance(context).getVenueID().toString();
		date = dateAdapter.getDate();
		AjaxParams params = JsonUtil.getOrderList(id, date, "", areaID, "", 1);
		Log.i("sdjf", params.toString());
		ProtocolManager.getInstance(context).postJson("http://booking.example/QueryReserve/HourArea", params, new AjaxCallBack<String>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(">>>>>"+t);
				AreaHourInfo info = (AreaHourInfo) JsonParser.getInstance(context).jsonToObject(t, AreaHourInfo.class);
				// "100" is the only success code. Any other code, or an unparsable reply, shows
				// the server message or the default text and keeps the grid's data.
				if (info != null && info.ResultCode.equals("100")) {
					// areaInfo is replaced only on success, and message 2 then reads it for the
					// remaining count, the hours and the grid.
					areaInfo = info;
					mHandler.sendEmptyMessage(2);
				}else{
					String msg="订单加载失败";
					if(info!=null&&info.ResultMessage!=null&&!info.ResultMessage.equals("")){
						msg=info.ResultMessage;
					}
					Toast.makeText(context, msg,	Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		if(R.id.bookButton == v.getId()){
			useOperation();
		}
	}
	private void useOperation() {
		// With nothing selected in either map, only a toast appears and no request is sent.
		if (close.isEmpty() && open.isEmpty()) {
			Toast.makeText(getContext(), "您未占用场地，也未开放场地", Toast.LENGTH_SHORT).show();
		}
		else {
			id = SettingUtil.getInstance(context).getVenueID().toString();
			date = dateAdapter.getDate();
			Collection<VenueArea> v = close.values();
			// The close and open selections are serialized to separate JSON strings, from the map
			// values only; the "col,row" keys are not sent.
			String cloStr = JsonParser.getInstance(context).ObjectToJson(v);
			 v = open.values();
			String openStr = JsonParser.getInstance(context).ObjectToJson(v);
			AjaxParams params = JsonUtil.getOrperation(id, date, areaID, cloStr, openStr);
			Log.i("ds", params.toString());
			ProtocolManager.getInstance(context).postJson("http://booking.example/QueryReserve/HourAreaManager", params, new AjaxCallBack<String>() {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(String t) {
					Log.i("ds", t);
					super.onSuccess(t);
					Respond repond = (Respond) JsonParser.getInstance(context).jsonToObject(t, Respond.class);
					// A null reply gives the failure text and a parsed reply gives the success
					// text, but any non-empty ResultMessage replaces either. The reload below
					// therefore runs only when the server sends no message or exactly the success
					// text.
					String msg=repond==null?"保存失败":"保存成功";
		    		if(repond!=null&&repond.ResultMessage!=null&&!repond.ResultMessage.equals("")){
		    			msg=repond.ResultMessage;
		    		}
		    		if(msg.equals("保存成功")){
		    			// Only close is cleared here. Open and close are both cleared again by
		    			// message 2 once the reload succeeds.
		    			close.clear();
		    			getList();
		    		}
					Toast.makeText(context, msg,	Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	
	
	
	/**
	 * Builds a dialog that can't be cancelled and shows the venue-hour layout in it. Its sure
	 * button only dismisses it.
	 */
	public void AlertDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_dialog_venuehour,null);	
		final Dialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		Button bt = (Button) layout.findViewById(R.id.sure);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	

}

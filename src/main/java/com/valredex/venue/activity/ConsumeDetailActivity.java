/*
 * Shows one order passed in the "Order" extra: header labels with booker, phone, times, codes and
 * total, followed by table rows for the booked items. onCreate injects the views and posts message
 * 0, so init runs from MyHandler after onCreate returns. init fills the labels, then initList
 * builds the rows according to the order's Type.
 */
package com.valredex.venue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.entity.HourInfo;
import com.valredex.venue.entity.OrderCheckItem;
import com.valredex.venue.entity.OrderComm;

import java.lang.ref.WeakReference;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ConsumeDetailActivity extends WHBaseActivity implements View.OnClickListener {
	@ViewInject(click="onClick", id = R.id.back)
	ImageButton back;
	@ViewInject(id=R.id.title_text)
	TextView title;
	@ViewInject(id=R.id.clr_msg)
	TextView clr_msg;
	
	@ViewInject(id=R.id.consume_booker)
	TextView consume_booker;
	@ViewInject(id=R.id.consume_phone)
	TextView consume_phone;
	@ViewInject(id=R.id.consume_booktime)
	TextView consume_booktime;
	@ViewInject(id=R.id.consume_consumecode)
	TextView consume_consumecode;
	@ViewInject(id=R.id.consume_orderno)
	TextView consume_orderno;
	@ViewInject(id=R.id.consume_total_price)
	TextView consume_total_price;
	@ViewInject(id=R.id.consume_checktime)
	TextView consume_checktime;
	@ViewInject(id=R.id.order_list_container)
	LinearLayout container;
	
	String OrderNo;
	private MyHandler mHandler;
	List<OrderCheckItem> list;
	/**
	 * Order read from the extras in init; initList depends on it being set first.
	 */
	OrderComm item;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_detail);
		initView();
	}
	private void initView(){
		FinalActivity.initInjectedView(this);
		
		mHandler = new MyHandler(this);
		// Defers init to the main loop instead of running it inline.
		mHandler.sendEmptyMessage(0);
	}
	
	private void init(){
		title.setText("订单详情");
		clr_msg.setVisibility(View.INVISIBLE);
		back.setVisibility(View.VISIBLE);
		// The Order extra must be present, or the field reads below throw.
		item = (OrderComm) getIntent().getExtras().getSerializable("Order");
		consume_booker.setText(item.NickName);
		consume_phone.setText(item.PhoneNum);
		consume_booktime.setText(item.OrderTime);
		consume_consumecode.setText(item.CustomCode);
		consume_orderno.setText(item.OrderNo);
		// The total is wrapped in fixed prefix and suffix text, e.g. OrderMoney 30 gives 总价30元.
		consume_total_price.setText("总价"+item.OrderMoney+"元");
		consume_checktime.setText(item.Time);
		initList();
	}
	private void initList(){
		// Types 1, 2 and 3 produce a single row from the order's own fields, and type 0 produces
		// one row per HourInfo; any other type adds no rows.
		if(item.Type==2||item.Type==1||item.Type==3){
			// Inflated without a parent so it can be attached to container below.
			TableLayout table = (TableLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_orderlist, null);
			TextView order_type = (TextView)table.findViewById(R.id.order_type);
			TextView order_price = (TextView)table.findViewById(R.id.order_price);
			TextView order_time = (TextView)table.findViewById(R.id.order_time);
			TextView order_num = (TextView)table.findViewById(R.id.order_num);
			// Type 3 labels the row with Name, and types 1 and 2 with AreaName.
			if(item.Type==3){
				order_type.setText(item.Name);
			}else{
				order_type.setText(item.AreaName);
			}
			// Type 2 shows Name as the time, and type 1 puts TicketDate and a space before it; for
			// type 3 the time view keeps its layout text.
			if(item.Type==2){
				order_time.setText(item.Name);
			}else if(item.Type==1){
				order_time.setText(item.TicketDate+" "+item.Name);
			}
			order_price.setText("￥"+item.Price);
			// Quantity gets an X prefix, e.g. Number 2 shows X2.
			order_num.setText("X"+item.Number);
			container.addView(table);
		}else if(item.Type==0){
			// Each hourly slot counts as one unit, so its row is fixed at X1 with that slot's own
			// price and time. HourInfo must not be null for type 0.
			for(HourInfo i : item.HourInfo){
				TableLayout table = (TableLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_orderlist, null);
				TextView order_type = (TextView)table.findViewById(R.id.order_type);
				TextView order_price = (TextView)table.findViewById(R.id.order_price);
				TextView order_time = (TextView)table.findViewById(R.id.order_time);
				TextView order_num = (TextView)table.findViewById(R.id.order_num);
				order_type.setText(item.AreaName);
				order_price.setText("￥"+i.Price);
				order_time.setText(i.Time);
				order_num.setText("X1");
				container.addView(table);
			}
		}
	}
	static class MyHandler extends Handler {
		private WeakReference<ConsumeDetailActivity> mOuter;
		
		public MyHandler(ConsumeDetailActivity activity) {
			mOuter = new WeakReference<ConsumeDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConsumeDetailActivity outer = mOuter.get();
			switch(msg.what) {
			case 0:
				outer.init();
				break;
			}
		}
	};
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			finish();
			break;
		}
	}

}

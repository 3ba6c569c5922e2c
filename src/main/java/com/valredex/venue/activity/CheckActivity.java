/*
 * Shows an order passed in the intent extras ("Order" and "CustomCode") for confirmation and lets
 * staff mark it consumed. Pressing the consume button posts the code and venue id to the Consume
 * endpoint. A reply with ResultCode "100" closes the page after one second through MyHandler. The
 * button stays disabled for two seconds, and the order rows are built by init() according to the
 * order's Type.
 */
package com.valredex.venue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.WHBaseActivity;
import com.valredex.venue.entity.HourInfo;
import com.valredex.venue.entity.OrderComm;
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

public class CheckActivity extends WHBaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.check_list_container)
	LinearLayout container;
	@ViewInject(id = R.id.title_text)
	TextView title;
	@ViewInject(id = R.id.total_price_txt)
	TextView t_price;
	@ViewInject(id = R.id.yuan_txt)
	TextView yuan;

	@ViewInject(id = R.id.check_booker)
	TextView check_booker;

	@ViewInject(id = R.id.check_phone)
	TextView check_phone;
	@ViewInject(id = R.id.check_ordertime)
	TextView check_booktime;
	@ViewInject(id = R.id.check_consumecode)
	TextView check_consumecode;

	@ViewInject(id = R.id.check_orderno)
	TextView check_orderno;
	@ViewInject(id = R.id.check_price)
	TextView check_price;

	@ViewInject(id = R.id.check_con_now, click = "onClick")
	Button check_con_now;
	@ViewInject(id = R.id.check_con_later, click = "onClick")
	Button check_con_later;

	@ViewInject(id=R.id.back,click="onClick")
	ImageButton back;

	/**
	 * Read from the extras in initView, sent in goConsume, and set to null in Finish.
	 */
	String CustomCode = "";
	OrderComm item;
    /**
     * Created in initView before any click can post to it.
     */
    private MyHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_check);
		// Must follow setContentView, since the injected views are looked up in the layout it
		// sets; initView then relies on those fields.
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		back.setVisibility(View.VISIBLE);
		// 设置标题
		title.setText(R.string.string22);
        mHandler = new MyHandler(CheckActivity.this);

		// Both extras are required: if there is no extras bundle or no "Order" entry, the calls
		// below throw and the page fails to open.
		item = (OrderComm) getIntent().getExtras().getSerializable("Order");
		CustomCode = getIntent().getExtras().getString("CustomCode");
		// 总价
		t_price.setText("总价");
		yuan.setText("元");
		check_booker.setText(item.NickName);
		check_phone.setText(item.PhoneNum);
		check_booktime.setText(item.OrderTime);

		check_consumecode.setText(CustomCode);

		check_orderno.setText(item.OrderNo);

		check_price.setText(item.OrderMoney + "");

		init();// 初始化
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 退出页面
			Finish();
			break;
		case R.id.check_con_now:
			// 禁用按钮
			check_con_now.setEnabled(false);
			// 到店消费
			goConsume();
			// Message 0 re-enables the button 2000 ms later whether or not the request has
			// returned, which blocks repeat taps for that span.
			mHandler.sendEmptyMessageDelayed(0, 2000);
			break;
		case R.id.check_con_later:
			// 退出页面
			Finish();
			break;
		}
	}

	// 到店消费
	private void goConsume() {

		String url = "http://venue-api.example/BaseFunction/Consume";

		// A null venue id makes toString throw before any request is sent.
		String VenueID = SettingUtil.getInstance(this).getVenueID().toString();
		AjaxParams params = JsonUtil.postCheckInfo(CustomCode, VenueID, 0);

		ProtocolManager.getInstance(this).postJson(url,
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {

							// A null result or a ResultCode other than "100" counts as failure and
							// shows ResultMessage. For example, "101" with a message shows that
							// message. A null ResultCode throws into the catch block, so no toast
							// appears.
							Respond rsp = (Respond) JsonParser.getInstance(
									getApplicationContext()).jsonToObject(t,
									OrderComm.class);
                            String msg = "消费成功";

							if (rsp == null || !rsp.ResultCode.equals("100")) {
								msg = "消费失败";
								if (rsp != null)
									msg = rsp.ResultMessage;
								
							}else{
                                // Message 1 calls Finish after 1000 ms, so the success toast shows
                                // before the page closes.
                                mHandler.sendEmptyMessageDelayed(1, 1000);
                            }
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure the page stays open, and the pending message 0 still
						// re-enables the button.
						Toast.makeText(getApplicationContext(), strMsg,
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	// 初始化
	private void init() {

		try {
			// Types 1, 2 and 3 each produce a single row from the order's own fields. Type 3 shows
			// Name as its type and leaves the time blank, and Type 1 joins TicketDate and Name.
			// With Price 30 and Number 2, the row reads "￥30" and "X2". Other types produce no
			// rows.
			if (item.Type == 2
					|| item.Type == 1
					|| item.Type == 3) {
		
					TableLayout mView = (TableLayout) LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.item_orderlist, null);
					
					TextView order_type = (TextView) mView
							.findViewById(R.id.order_type);
					TextView order_price = (TextView) mView
							.findViewById(R.id.order_price);
					TextView order_time = (TextView) mView
							.findViewById(R.id.order_time);
					TextView order_num = (TextView) mView
							.findViewById(R.id.order_num);
					if(item.Type == 3){
						order_type
								.setText(item.Name);
					}else{
						order_type.setText(item.AreaName);
					}
					if (item.Type == 2) {
						order_time.setText(item.Name);
					} else if (item.Type == 1) {
						order_time.setText(item.TicketDate + " " + item.Name);
					}

					order_price.setText("￥" + item.Price);
					order_num.setText("X" + item.Number);

					container.addView(mView);
				
			} else if (item.Type == 0) {
				// 每个时段一行
				for (HourInfo ht : item.HourInfo) {
					TableLayout mView = (TableLayout) LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.item_orderlist, null);

					TextView order_type = (TextView) mView
							.findViewById(R.id.order_type);
					TextView order_price = (TextView) mView
							.findViewById(R.id.order_price);
					TextView order_time = (TextView) mView
							.findViewById(R.id.order_time);
					TextView order_num = (TextView) mView
							.findViewById(R.id.order_num);

					order_type
							.setText(item.AreaName);
					order_price.setText("￥" + ht.Price);

					order_time.setText(ht.Time);
					order_num.setText("X" + 1);

					container.addView(mView);
				}
			}
		} catch (Exception e) {
		}

	}

	// 关闭当前页面
	private void Finish() {
		// Clears the order data before closing; both Back and "later" go through here, as does
		// message 1.
		item = null;
		CustomCode = null;
		finish();
	}

	/**
	 * Holds the activity only weakly, so a delayed message does not keep a closed page alive; if
	 * the activity is gone, the message is ignored.
	 */
	static class MyHandler extends Handler {
        private WeakReference<CheckActivity> mOuter;

        public MyHandler(CheckActivity activity) {
            mOuter = new WeakReference<CheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                case 0:
                    // Re-enables the consume button that onClick disabled.
                    outer.check_con_now.setEnabled(true);
                    break;
                case 1:
                    outer.Finish();
                    break;

                }
            }
        }
    }
}

/*
 * Lists a venue's areas in a drop-down popup and fills the page with a booking layout chosen by
 * the selected area's type. Each time the fragment starts, it posts the venue ID to the area-list
 * service. It then refills the shared areaList, appending a synthetic coupon entry when the
 * response reports coupons, clamps the selected position and sends message 0 to the handler.
 * Picking a row in the popup updates position and sends the same message. Both paths therefore
 * rebuild search_container in one place: the handler clears it, titles the page with the selected
 * area's name and adds one layout.
 */
package com.valredex.venue.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.adapter.AreaAdapter;
import com.valredex.venue.entity.AreaItem;
import com.valredex.venue.entity.AreaList;
import com.valredex.venue.layout.CouponLayout;
import com.valredex.venue.layout.HourLayout;
import com.valredex.venue.layout.MemberCardLayout;
import com.valredex.venue.layout.TicketLayout;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.DisplayUtil;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;
import com.valredex.venue.view.BorderScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ConsumeSearchFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "bookSearch";
    @ViewInject(click = "onClick", id = R.id.title_text)
    TextView title;
    @ViewInject(click = "onClick", id = R.id.img_down)
    ImageView img_down;
    @ViewInject(id = R.id.under)
    ImageView under;
    @ViewInject(id = R.id.search_scroll)
    private BorderScrollView scroll;
    /**
     * Created on the first show and reused afterwards, so its settings are applied only once.
     */
    private PopupWindow popupWindow;
    private LinearLayout popView;// popWindow区域布局
    @ViewInject(id = R.id.search_container)
    LinearLayout search_container;
    private View root;
    private MyHandler mHandler;
	/**
	 * Index into areaList of the selected area, shared by the popup adapter, the list reload and
	 * the handler.
	 */
	int position = 0;
	/**
	 * The same list instance is handed to AreaAdapter, so getList's clear and addAll change what
	 * the popup shows without building a new adapter.
	 */
	List<AreaList> areaList = new ArrayList<AreaList>();
	boolean hasCoupon = false;
	/***
	* 初始化
	**/
	public static ConsumeSearchFragment newInstance(Bundle bundle) {
		ConsumeSearchFragment fragment = new ConsumeSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	/***
	 * 初始化视图
	 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and injected only once; on later calls it is detached from its old
		// parent because a view can belong to only one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_search, container, false);
			initView();
		} else {
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null)
				p.removeView(root);
		}
		return root;
	}
	/***
	 * 设置View
	 **/
	private void initView() {
		// Must run before any @ViewInject field is touched; it also binds title and img_down
		// clicks to onClick.
		FinalActivity.initInjectedView(this, root);
		// Created here so that it exists before getList's callback or a popup click sends message
		// 0.
		mHandler = new MyHandler(this);
		// 设置滚动视图
		img_down.setVisibility(View.VISIBLE);
		scroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {

			}
		});
		title.setText(R.string.string17);
	
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading in onStart refetches the areas each time the fragment becomes visible again.
		getList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
		case R.id.img_down:
			showPopupWindow();
			break;
		}
	}

	// 关闭窗口
	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	// 显示窗口
	private void showPopupWindow() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getActivity());
			// A background drawable is set so that touches outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(DisplayUtil.getSreenWidth());
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// Whether the popup closes by a row click or an outside touch, the arrow is turned
			// back down.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					img_down.setImageResource(R.drawable.img_down);
				}
			});
		}
		// Guards against showing the popup a second time while it is already open.
		if (popupWindow != null && !popupWindow.isShowing()) {
			setSport();
			popupWindow.setContentView(popView);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.showAsDropDown(under);
		}
		img_down.setImageResource(R.drawable.img_up);
	}

	private void setSport() {
		// Built only on the first show, so the adapter keeps the current position it had then
		// until a row is clicked.
		if (popView == null) {
			popView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_select_area, null);
			final ListView listarea = (ListView) popView
					.findViewById(R.id.area_list);
			final AreaAdapter adapter = new AreaAdapter(getActivity(), areaList);
			adapter.setCurrentPosition(position);
			listarea.setAdapter(adapter);
			listarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// The adapter's highlight and the fragment's position are updated together,
					// and then the handler rebuilds the content.
					adapter.setCurrentPosition(pos);
					position = pos;
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
					dismissPopupWindow();
				}
			});
			// 设置总高度
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			scroll.measure(w, h);
			int height =scroll.getMeasuredHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtil.width, height);
			popView.setLayoutParams(params);
		}

	}
	// 加载场地列表
	private void getList() {
		String id = SettingUtil.getInstance(getActivity()).getVenueID()
				.toString();
		AjaxParams params = JsonUtil.clrMsg(id);
		ProtocolManager.getInstance(getActivity()).postJson(
				"http://api.venue.example/QueryReserve/AreaList", params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(getActivity(),
								"场地加载失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						AreaItem area = (AreaItem) JsonParser.getInstance(
								getActivity()).jsonToObject(t, AreaItem.class);
						// Only ResultCode "100" counts as success; a null parse or any other code
						// shows a toast and leaves the previous list and selection untouched.
						if (area != null && area.ResultCode.equals("100")) {
							if (areaList != null)
								areaList.clear();
							if (area.AreaList != null && !area.AreaList.isEmpty())
								areaList.addAll(area.AreaList);
							// The coupon entry gets AreaType -1, so the handler's final else
							// branch shows the coupon layout for it.
							if (area.HasCoupon == 0) {
								hasCoupon = false;
							} else {
								AreaList item = new AreaList();
								item.AreaID = -1L;
								item.Name = getString(R.string.string11);
								item.AreaType = -1;
								areaList.add(item);
								hasCoupon = true;
							}
							// For example, if position was 3 and the reloaded list has 2 entries,
							// position falls back to 0.
							if (position >= areaList.size())
								position = 0;
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = 0;
							mHandler.sendMessage(msg);
						}else{
							String msg ="场地加载失败";
							// The server's message replaces the default toast text only when it is
							// non-null and non-empty.
							if (area != null && area.ResultMessage != null
									&& !area.ResultMessage.equals("")) {
								msg = area.ResultMessage;
							} 
							Toast.makeText(getActivity(),
									msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
	// Handler
	static class MyHandler extends android.os.Handler {
		/**
		 * A weak reference lets a queued message avoid keeping the fragment alive.
		 */
		private WeakReference<ConsumeSearchFragment> mOuter;
		public MyHandler(ConsumeSearchFragment consumeSearchFragment) {
			mOuter = new WeakReference<ConsumeSearchFragment>(consumeSearchFragment);
		};

		@Override
		public void handleMessage(Message msg) {
			final ConsumeSearchFragment outer = mOuter.get();
			switch (msg.what) {
			case 0:
				// The container always holds at most one layout; with an empty list it stays empty
				// and the title is not changed.
				outer.search_container.removeAllViews();
				if (!outer.areaList.isEmpty()) {
					AreaList areaList = outer.areaList.get(outer.position);
					outer.title.setText(areaList.Name);
					String areaID = outer.areaList.get(outer.position).AreaID
							.toString();
					// Type 0 shows hourly booking, 1 shows ticket sets, 2 shows member cards, and
					// any other type shows coupons only when the last load reported them.
					if (areaList.AreaType == 0) {//逐时
						HourLayout hourLayout = new HourLayout(outer
								.getActivity(), areaID);
						outer.search_container.addView(hourLayout);
					} else if (areaList.AreaType == 1) {//套卡
						TicketLayout ticketLayout = new TicketLayout(outer
								.getActivity(), areaID);
						outer.search_container.addView(ticketLayout);
					}else if(areaList.AreaType == 2){//会员卡
						MemberCardLayout memberLayout = new MemberCardLayout(outer.getActivity(),areaID);
						outer.search_container.addView(memberLayout);
					}else{
					    if(outer.hasCoupon){//代用券
					        CouponLayout couponLayout = new CouponLayout(outer.getActivity());
					        outer.search_container.addView(couponLayout);
					    }
					}
				}
				break;
			}
		}
	}
}

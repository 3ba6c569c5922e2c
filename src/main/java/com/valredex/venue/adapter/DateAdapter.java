/*
 * Builds a fixed list of day labels, counted from the current date when the adapter is
 * constructed, and shows each as a tile with month.day, the weekday and a background that marks
 * the selected tile. The one-argument constructor makes 37 ticket dates running from 30 days
 * before today to 6 days after. The two-argument constructor sets flag and makes 7 days starting
 * today, with per-day remaining counts supplied through setRemain. setDateSelected chooses the
 * tile, and getDate returns the selected day as yyyy-MM-dd.
 */
package com.valredex.venue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.venue.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public boolean flag = false;
	/**
	 * -1 means no selection. getDate must not be called before a selection is made, since get(-1)
	 * throws.
	 */
	public int dateSelected = -1;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat mmdd = new SimpleDateFormat("MM.dd");
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
	List<String> dateList;
	/**
	 * Created only by the two-argument constructor; setRemain assumes that constructor was used.
	 */
	List<Integer> remainList;

	public DateAdapter(Context context) {
		dateList = generateTicketDate();
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The int argument is not read; its presence only selects week mode.
	 */
	public DateAdapter(Context context, int i) {
		flag = true;
		remainList = new ArrayList<Integer>();
		dateList = generateWeekDate();
		mInflater = LayoutInflater.from(context);
	}

	public void setRemain(List<Integer> re) {
		// Replaces the contents with re. reset indexes this list by tile position, so re needs at
		// least as many entries as there are dates, seven here.
		if (!remainList.isEmpty()) {
			remainList.clear();
		}
		remainList.addAll(re);
		notifyDataSetChanged();
	}

	public void setDateSelected(int position) {
		dateSelected = position;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return this.dateSelected;
	}

	/**
	 * Entries have the form "yyyy.MM.dd EEEE", so the first ten characters are the date part, and
	 * replacing the dots gives the yyyy-MM-dd form.
	 */
	public String getDate() {
		return dateList.get(dateSelected).substring(0, 10)
				.replace(".", "-");
	}

	private List<String> generateTicketDate() {
		List<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		// Stepping back 31 days and adding one before each append makes the first entry today
		// minus 30. Entry 36 is then today plus 6, and entry 30 is today.
		cal.add(Calendar.DAY_OF_YEAR, -31);
		for (int i = 0; i < 37; i++) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			list.add((String) DateFormat.format("yyyy.MM.dd EEEE", cal));
		}
		return list;
	}

	private List<String> generateWeekDate() {
		List<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		// Stepping back one day and then adding one before each append makes entry 0 today and
		// entry 6 six days ahead.
		cal.add(Calendar.DAY_OF_YEAR, -1);
		for (int i = 0; i < 7; i++) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			list.add((String) DateFormat.format("yyyy.MM.dd EEEE", cal));
		}
		return list;
	}

	@Override
	public int getCount() {
		return dateList != null ? dateList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.item_date, null);
			vh.dateView = (TextView) view.findViewById(R.id.date);
			vh.week = (TextView) view.findViewById(R.id.week);
			vh.remain = (TextView) view.findViewById(R.id.remain);
			vh.num = (TextView) view.findViewById(R.id.num);
			vh.bg = (ImageView) view.findViewById(R.id.date_bg);
			vh.remain_layout = (LinearLayout) view
					.findViewById(R.id.remain_layout);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.position = position;
		vh.reset();
		return view;
	}

	class ViewHolder {
		public TextView dateView, week, remain, num;
		public ImageView bg;
		public int position;
		public LinearLayout remain_layout;

		public void reset() {
			String dateStr = dateList.get(position);
			// Characters 5 up to the space are the "MM.dd" part. The weekday text below starts at
			// the space, so it keeps a leading space.
			dateView.setText(dateStr.substring(5, dateStr.indexOf(" ")));
			week.setText(dateStr.substring(dateStr.indexOf(" ")));
			if (dateSelected == position) {
				if (flag) {
					bg.setBackgroundResource(R.drawable.img_date_1);
					// Counts are shown only once setRemain has supplied data. This reset has no
					// try/catch, so a remainList shorter than the dates would throw here.
					if (remainList != null && !remainList.isEmpty()) {
						remain.setText("剩余");
						num.setText("" + remainList.get(position));
						System.out.println("---<<"
								+ remainList.get(position));
					}
				} else {
					// Ticket mode hides the count views; nothing in this class makes them visible
					// again.
					remain.setVisibility(View.GONE);
					num.setVisibility(View.GONE);
					bg.setBackgroundResource(R.drawable.img_date_ticket1);
				}
			} else {
				if (flag) {
					bg.setBackgroundResource(R.drawable.img_date_2);
					if (remainList != null && !remainList.isEmpty()) {
						remain.setText("剩余");
						num.setText("" + remainList.get(position));
						System.out.println("--->>"
								+ remainList.get(position));
					}
				} else {
					remain.setVisibility(View.GONE);
					num.setVisibility(View.GONE);
					// In ticket mode, positions 0 to 29 are the days before today and take one
					// background. Position 30, which is today, and every later day take the other.
					if (position < 30) {
						bg.setBackgroundResource(R.drawable.img_date_ticket3);
					} else {
						bg.setBackgroundResource(R.drawable.img_date_ticket2);
					}
				}
			}
		}

	}
}

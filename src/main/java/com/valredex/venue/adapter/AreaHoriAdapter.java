/*
 * Horizontal counterpart of the area list: each row shows an area's trimmed Name, with an
 * underline view and highlight color on the single selected row. setAreaSelected stores the index,
 * logs it, and redraws. reset fetches the entry and sets the text before styling, so a failed
 * lookup leaves both the text and the styling of a recycled row unchanged.
 */
package com.valredex.venue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.entity.AreaList;
import com.valredex.venue.util.LogManager;

import java.text.SimpleDateFormat;
import java.util.List;

public class AreaHoriAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public boolean flag = false;
	/**
	 * -1 matches no position, so nothing is underlined until setAreaSelected runs.
	 */
	public int areaSelected = -1;
	public SimpleDateFormat mmdd = new SimpleDateFormat("MM.dd");
	@SuppressLint("SimpleDateFormat")
	private Context context;
	List<AreaList> areaList;

	public AreaHoriAdapter(Context context, List<AreaList> list) {
		this.context = context;
		areaList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setAreaSelected(int position) {
		areaSelected = position;
		// Logs every selection change at error level as the position followed by "|".
		LogManager.e("areaSelect", position + "|");
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return areaList != null ? areaList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The boxed position, not the AreaList entry, is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_area_hori, null);
			vh.area_name = (TextView) convertView.findViewById(R.id.area_name);
			vh.area_line = convertView.findViewById(R.id.area_line);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// reset relies on this value for both the list lookup and the selection comparison, so it
		// has to be assigned first.
		vh.position = position;
		vh.reset();
		return convertView;
	}

	class ViewHolder {
		public TextView area_name;
		public View area_line;
		public int position;

		public void reset() {
			AreaList area;
			try {
				// Throws if the list has shrunk without a redraw; the empty catch below then
				// leaves the row as it was.
				area = areaList.get(position);
				area_name.setText(area.Name.trim());
				if (areaSelected == position) {
					area_line.setVisibility(View.VISIBLE);
					area_name.setTextColor(context.getResources().getColor(
							R.color.tabarea));
				} else {
					area_name.setTextColor(context.getResources().getColor(
							R.color.text_black));
					area_line.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
		}
	}
}

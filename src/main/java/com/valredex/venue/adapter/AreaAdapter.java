/*
 * Feeds a list widget with one row per AreaList entry, showing its trimmed Name and marking at
 * most one selected row with a visible image and a highlight color. setCurrentPosition stores the
 * selected index and redraws the list. getView reuses recycled rows through a ViewHolder, and the
 * holder's reset reapplies selection styling and text on every bind, so a recycled row does not
 * keep another row's highlight.
 */
package com.valredex.venue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.entity.AreaList;

import java.text.SimpleDateFormat;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public boolean flag = false;
	/**
	 * -1 matches no position, so no row is highlighted until setCurrentPosition is called.
	 */
	public int positionSelected = -1;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat mmdd = new SimpleDateFormat("MM.dd");
	List<AreaList> areaList;

	Context context;

	public AreaAdapter(Context context, List<AreaList> recs) {
		this.areaList = recs;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setCurrentPosition(int position) {
		positionSelected = position;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return this.positionSelected;
	}

	@Override
	public int getCount() {
		return areaList != null ? areaList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the AreaList entry, so callers must index their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_area, null);
			vh.area_type = (TextView) convertView.findViewById(R.id.area_type);
			vh.area_selected = (ImageView) convertView
					.findViewById(R.id.area_selected);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Must be set before reset, which reads it both to fetch the entry and to compare it with
		// positionSelected.
		vh.position = position;
		vh.reset();
		return convertView;
	}

	class ViewHolder {
		public TextView area_type;
		public ImageView area_selected;
		public int position;

		public void reset() {
			try {
				// Each branch sets both the image visibility and the text color, because a
				// recycled row may carry either state. If Name is null or the index is out of
				// range, the exception is swallowed after styling is applied, and the recycled
				// row's old text stays.
				if (positionSelected == position) {
					area_selected.setVisibility(View.VISIBLE);
					area_type.setTextColor(context.getResources().getColor(
							R.color.tabcolor));
				} else {
					area_type.setTextColor(context.getResources().getColor(
							R.color.text_black));
					area_selected.setVisibility(View.INVISIBLE);
				}
				area_type.setText(areaList.get(position).Name.trim());
			} catch (Exception e) {
			}
		}
	}
}

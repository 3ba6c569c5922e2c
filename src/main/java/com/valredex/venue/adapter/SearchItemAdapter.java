/*
 * Shows one row per SearchItem with its price prefixed by the yuan sign, its Name, its TotalNum
 * and its sold count. getView recycles rows through a ViewHolder whose reset rebinds the four text
 * views from the list each time. SportsEventID is a public field that callers can set directly.
 */
package com.valredex.venue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.entity.SearchItem;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {
	Context context;
	private List<SearchItem> recs;
	private LayoutInflater mInflater;
	public String SportsEventID;

	public SearchItemAdapter(Context context, List<SearchItem> r) {
		this.recs = r;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Zero rows for both a null list and an empty one.
		return ((recs == null || recs.isEmpty()) ? 0 : recs.size());
	}

	@Override
	public Object getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.item_search, null);
			vh.search_price = (TextView) convertView
					.findViewById(R.id.search_price);
			vh.search_type = (TextView) convertView
					.findViewById(R.id.search_type);
			// The holder field named search_num is bound to the search_total view, and reset fills
			// it with TotalNum.
			vh.search_num = (TextView) convertView
					.findViewById(R.id.search_total);
			vh.search_sale = (TextView) convertView
					.findViewById(R.id.search_sale);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// reset reads this to choose the record, so it must be assigned first.
		vh.position = position;
		vh.reset();
		return convertView;
	}

	class ViewHolder {
		public int position;
		public TextView search_price, search_type, search_num, search_sale;
		private SearchItem rec = null;

		public void reset() {
			try {
				// Cleared so that a throwing lookup does not leave the previous row's record in
				// rec.
				rec = null;
				rec = recs.get(position);
				if (rec != null) {
					search_price.setText("￥" + rec.Price);
					search_type.setText(rec.Name);
					// Appending "" turns the values into text; if these fields are ints, passing
					// them bare to setText would be treated as resource ids.
					search_num.setText(rec.TotalNum + "");
					search_sale.setText(rec.sold+"");
				}
			} catch (Exception e) {
				// Failures are printed rather than rethrown, and the row keeps whatever it showed
				// before.
				e.printStackTrace();
			}
		}

	}

}

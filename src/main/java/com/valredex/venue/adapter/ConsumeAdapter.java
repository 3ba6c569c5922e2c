/*
 * Shows one row per AreaInfo with its sales figures: a price prefixed by the yuan sign, consumed
 * and sold counts with Chinese labels, and two name columns chosen by the record's Type. setMode
 * stores a mode and redraws the list. setSportsEventID only stores the ID. Rows are recycled
 * through a ViewHolder whose reset rebinds all five text views from the list.
 */
package com.valredex.venue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.entity.AreaInfo;

import java.util.List;

public class ConsumeAdapter extends BaseAdapter {
	Context context;
	private List<AreaInfo> recs;
	private LayoutInflater mInflater;
	private int mode = 0;
	public String SportsEventID;

	public ConsumeAdapter(Context context, List<AreaInfo> r) {
		this.recs = r;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setMode(int changemode) {
		mode = changemode;
		notifyDataSetChanged();
	}

	public void setSportsEventID(String ID) {
		this.SportsEventID = ID;
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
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
			convertView = mInflater.inflate(R.layout.item_consume, null);
			vh.consume_sport = (TextView) convertView
					.findViewById(R.id.consume_sport);
			vh.consume_price = (TextView) convertView
					.findViewById(R.id.consume_price);
			vh.consume_type = (TextView) convertView
					.findViewById(R.id.consume_type);
			vh.consume_sale = (TextView) convertView
					.findViewById(R.id.consume_sale);
			vh.consume_consume = (TextView) convertView
					.findViewById(R.id.consume_consume);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// reset reads this value to fetch the record, so it must be set first.
		vh.position = position;
		vh.reset();
		return convertView;
	}

	class ViewHolder {
		public int position;
		public TextView consume_sport, consume_price, consume_type,
				consume_sale, consume_consume;
		private AreaInfo rec = null;

		public void reset() {
			try {
				// Cleared first so that a throwing lookup does not leave rec holding the previous
				// row's record.
				rec = null;
				rec = recs.get(position);
				if (rec != null) {
					// Type selects the two columns. Type 3 shows a fixed string resource, then
					// Name. Type 0 shows AreaName, then a fixed string resource. Any other value,
					// such as 2, shows AreaName, then Name.
					if (rec.Type == 3) {
						consume_sport.setText(R.string.string11);
						consume_type.setText(rec.Name);
					} else if (rec.Type == 0) {
						consume_sport.setText(rec.AreaName);
						consume_type.setText(R.string.string12);
					} else {
						consume_sport.setText(rec.AreaName);
						consume_type.setText(rec.Name);
					}
					// The prefixes on these lines read as consumed and sold. The numbers are
					// joined to them by string concatenation.
					consume_price.setText("￥" + rec.Price);
					consume_consume.setText("已消费" + rec.Consumed);
					consume_sale.setText("已销售" + rec.Sold);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

/*
 * Lists ConsumeItem records as numbered rows, each showing a 1-based sequence number, the AuthCode
 * and the Time. getView inflates a row only when there is none to recycle and keeps its three text
 * views in a ViewHolder, whose reset rebinds them from the list on every call.
 */
package com.valredex.venue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.entity.ConsumeItem;

import java.util.List;

public class ConsumeActivityAdapter extends BaseAdapter {
	Context context;
	private List<ConsumeItem> recs;
	private LayoutInflater mInflater;

	public ConsumeActivityAdapter(Context c, List<ConsumeItem> r) {
		this.recs = r;
		this.context = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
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
			convertView = mInflater.inflate(R.layout.item_activity_consume,
					null);
			vh.con_series = (TextView) convertView.findViewById(R.id.con_series);
			vh.con_consume_code = (TextView) convertView.findViewById(R.id.con_consume_code);
			vh.con_consume_time = (TextView) convertView
					.findViewById(R.id.con_consume_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Assigned before reset, which uses it to pick the record and the sequence number.
		vh.position = position;
		vh.reset();
		return convertView;
	}

	class ViewHolder {
		public int position;
		public TextView con_series;
		public TextView con_consume_code;
		public TextView con_consume_time;
		private ConsumeItem rec = null;

		public void reset() {
			try {
				rec = recs.get(position);
				// A null entry sets nothing, so a recycled row keeps the previous record's text.
				if (rec!=null) {
					// Concatenating with "" is required, because setText with a bare int would be
					// read as a string resource id. Position 0 shows "1".
					con_series.setText(""+(position+1));
					con_consume_code.setText(rec.AuthCode);
					con_consume_time.setText(rec.Time);
				}
			} catch (Exception e) {
				// Lookup or binding failures are printed, not rethrown, so one bad row does not
				// stop the list from drawing.
				e.printStackTrace();
			}
		}

	}

}

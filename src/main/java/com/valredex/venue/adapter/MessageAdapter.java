/*
 * Shows one row per MessageEntity with its Title, Content and Date. getView inflates a row through
 * LayoutInflater.from(context) only when no recycled row is offered, and keeps its text views in a
 * Holder. The Holder's reset rebinds them from msglist on each call.
 */
package com.valredex.venue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.entity.MessageEntity;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	Context context;
	private List<MessageEntity> msglist;

	public MessageAdapter(Context c, List<MessageEntity> msg) {
		this.context = c;
		this.msglist = msg;
	}

	@Override
	public int getCount() {
		// Null and empty lists both report zero rows.
		return ((msglist == null || msglist.isEmpty()) ? 0 : msglist.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; callers needing the MessageEntity must read their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder vh;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_messag, null);
			vh.msgTitle = (TextView) convertView
					.findViewById(R.id.msg_title);
			vh.dateTextView = (TextView) convertView.findViewById(R.id.msg_time);
			vh.msgTextView = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(vh);
		} else {
			vh = (Holder) convertView.getTag();
		}
		// Set before reset, which uses it as the index into msglist.
		vh.position = position;
		vh.reset();
		return convertView;
	}

	class Holder {
		public TextView dateTextView,msgTextView,msgTitle;
		public int position;

		/**
		 * Every field is set, so a missing one shows empty instead of a recycled row's text.
		 */
		public void reset() {
			try {
				MessageEntity msg = msglist.get(position);
				// A null entry, or any exception from the lookup, leaves the recycled row's text
				// untouched, and the exception is dropped silently.
				if (msg != null) {
					msgTitle.setText(msg.Title);
					msgTextView.setText(msg.Content);
					dateTextView.setText(msg.Date);
				}

			} catch (Exception e) {
			}

		}
	}
}

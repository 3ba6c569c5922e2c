// Stand-in for the HListView library's HListView (it.sephiroth.android.library.widget): a horizontal list,
// a HorizontalScrollView holding one row (LinearLayout) with one child per adapter item, rebuilt when the
// adapter's data change; items are spaced by the divider width and a tap reports the item's position.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
	private final HorizontalScrollView scroller;
	private final LinearLayout row;
	private ListAdapter adapter;
	private int dividerWidth;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new HorizontalScrollView(context);
		scroller.setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		for (int i = 1; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin = width;
			child.requestLayout();
		}
	}

	public void setSelection(int position) {
		setSelectionFromLeft(position, 0);
	}

	/** Scrolls so that the item at position starts x pixels from the left edge (after layout). */
	public void setSelectionFromLeft(final int position, final int x) {
		post(new Runnable() {
			@Override
			public void run() {
				View child = row.getChildAt(position);
				if (child != null) {
					scroller.scrollTo(child.getLeft() - x, 0);
				}
			}
		});
	}

	/**
	 * This stub builds a child for every adapter item at once, always with a null convertView,
	 * unlike the library's HListView, which creates and recycles only the children on screen.
	 */
	private void fill() {
		row.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View child = adapter.getView(i, null, row);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.leftMargin = i > 0 ? dividerWidth : 0;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			row.addView(child, lp);
		}
	}
}

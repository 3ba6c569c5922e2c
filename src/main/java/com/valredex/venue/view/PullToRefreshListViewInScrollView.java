package com.valredex.venue.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull list at its full height, for use inside a scroll view.
 */
public class PullToRefreshListViewInScrollView extends VPullListView {

	public PullToRefreshListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

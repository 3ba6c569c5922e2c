/*
 * Listens to the view's own scroll changes and sends them to one OnBorderListener when the
 * vertical offset lands on an edge.
 */
package com.valredex.venue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that tells when its scroll reaches the top or the bottom.
 */
public class BorderScrollView extends ScrollView {
	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener l) {
		onBorderListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// Horizontal-only changes, a missing listener or no child produce no calls. The check runs
		// on each vertical change, so a callback can repeat while the offset stays at an edge.
		if (onBorderListener == null || child == null || t == oldt)
			return;
		if (t <= 0)
			onBorderListener.onTop();
		else if (t + getHeight() >= child.getHeight())
			onBorderListener.onBottom();
	}
}

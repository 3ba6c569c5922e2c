/*
 * A list widget whose header, hidden above the first row by negative top padding, follows a
 * downward drag from the top and asks for a refresh, and whose footer asks for the next page. The
 * header state moves from DONE to PULL or RELEASE while the finger drags, then to REFRESHING on a
 * release past the full header height. It returns to DONE only through onRefreshComplete. Page
 * loads start from a footer tap or an idle scroll ending on the footer, and stay blocked until
 * onLoadMoreComplete. The caller must call both completion methods when its work ends, or the
 * matching request never fires again.
 */
package com.valredex.venue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredex.venue.R;

/**
 * A list with a pull-down header (list position 0) that asks for a refresh, and a footer that asks
 * for the next page when tapped or reached while scrolling.
 */
public class VPullListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * onRefresh comes from a release past the threshold; onLoadMore comes from the footer, by a
	 * tap or by scrolling to it.
	 */
	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * onGoTop fires only when the answer to "is adapter position 0 (the header) the first visible
	 * item" changes, not on every scroll.
	 */
	public interface ListViewScrollListener {
		void onGoTop(boolean isGoTop);
	}

	/**
	 * Header states; REFRESHING also blocks drag handling and page loads until onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	// a drag moves the header half as far as the finger
	private static final int RATIO = 2;
	private View header;
	private TextView headTips, footTips;
	private ProgressBar headProgress, footProgress;
	/**
	 * headHeight is measured once and serves as both the hidden offset and the release threshold.
	 */
	private int headHeight, state = DONE;
	/**
	 * -1 means no drag anchor; any value of 0 or more is the y where the pull began.
	 */
	private float startY = -1;
	/**
	 * topShown starts true, so the first onScroll at position 0 reports nothing.
	 */
	private boolean loadingMore, locked, noMore, topShown = true;
	private OnRefreshLoadingMoreListener listener;
	private ListViewScrollListener scrollListener;

	public VPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.m_view_pulllist_header, this, false);
		headTips = (TextView) header.findViewById(R.id.head_tipsTextView);
		headProgress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		// An UNSPECIFIED measure gives the header its natural height before any layout pass has
		// run.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = header.getMeasuredHeight();
		// A top padding of minus the full height pushes the header content out of view while it
		// still takes adapter position 0.
		setHeaderPadding(-headHeight);
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.m_view_pulllist_footer, this, false);
		footTips = (TextView) footer.findViewById(R.id.load_more_tv);
		footProgress = (ProgressBar) footer.findViewById(R.id.loading_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list is its own scroll listener; a later setOnScrollListener call from outside
		// replaces it and stops both idle-scroll paging and onGoTop.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener l) {
		listener = l;
	}

	public void setOnSorllListener(ListViewScrollListener l) {
		scrollListener = l;
	}

	/**
	 * While locked, loadMore returns at once, for footer taps and idle scrolls alike, until
	 * unLoadMore.
	 */
	public void lockLoadMore() {
		locked = true;
	}

	public void unLoadMore() {
		locked = false;
	}

	/**
	 * Also used when a pull is released short of the threshold, to fold the header away again.
	 */
	public void onRefreshComplete() {
		state = DONE;
		headProgress.setVisibility(GONE);
		headTips.setText(R.string.p2refresh_pull_to_refresh);
		setHeaderPadding(-headHeight);
	}

	/**
	 * With noMore true, loadMore stays a no-op until a refresh starts, because that calls this
	 * method with false.
	 */
	public void onLoadMoreComplete(boolean noMore) {
		this.noMore = noMore;
		loadingMore = false;
		footProgress.setVisibility(GONE);
		footTips.setText(noMore ? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more);
	}

	private void loadMore() {
		// Each guard keeps a second request from starting while one is pending or while loading is
		// not wanted.
		if (listener == null || locked || noMore || loadingMore || state == REFRESHING)
			return;
		loadingMore = true;
		footProgress.setVisibility(VISIBLE);
		footTips.setText(R.string.p2refresh_doing_end_refresh);
		listener.onLoadMore();
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start where neither the list nor any scrolling ancestor can scroll
			// further up.
			startY = atTop() ? y : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower anchors at the moment the content reaches the top, so the
			// header grows from there and does not jump.
			if (startY < 0 && atTop())
				startY = y;
			// The drag is halved and never negative. Example: a finger 250 px below the anchor
			// gives dy 125; with headHeight 100 the state becomes RELEASE and the top padding
			// becomes 25.
			int dy = Math.max((int) (y - startY) / RATIO, 0);
			// Once pulling, a move back to dy 0 is still handled, so the header can be pushed out
			// of view again by hand.
			if (startY >= 0 && state != REFRESHING && (dy > 0 || state != DONE)) {
				state = dy >= headHeight ? RELEASE : PULL;
				headTips.setText(state == RELEASE ? R.string.p2refresh_release_refresh
						: R.string.p2refresh_pull_to_refresh);
				setHeaderPadding(dy - headHeight);
				// The parent, such as a scroll view, must not take over the gesture while the
				// header follows the finger.
				getParent().requestDisallowInterceptTouchEvent(true);
				// The list itself does not scroll while the header is being dragged.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == PULL || state == RELEASE) {
				// Without a listener, even a full pull only folds the header back.
				if (state == RELEASE && listener != null) {
					state = REFRESHING;
					headProgress.setVisibility(VISIBLE);
					headTips.setText(R.string.p2refresh_doing_head_refresh);
					// Padding 0 shows the whole header during the refresh;
					// onLoadMoreComplete(false) resets the footer and clears noMore for the new
					// first page.
					setHeaderPadding(0);
					onLoadMoreComplete(false);
					listener.onRefresh();
				} else {
					onRefreshComplete();
				}
				// a pull is no tap on a row
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// the list and every scrolling view around it are at their top
	private boolean atTop() {
		// The walk climbs through View parents and stops at the first non-View parent.
		// canScrollVertically(-1) being true means content is hidden above.
		for (View v = this; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.canScrollVertically(-1))
				return false;
		return true;
	}

	// a scroll that stops with the footer in view asks for the next page
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so count - 1 is the footer's position.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the pull header, so "top" means the header slot is the first visible item.
		boolean top = firstVisibleItem == 0;
		if (top != topShown) {
			topShown = top;
			if (scrollListener != null)
				scrollListener.onGoTop(top);
		}
	}
}

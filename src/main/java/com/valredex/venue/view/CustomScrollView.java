/*
 * Touch handling is split between two methods. onInterceptTouchEvent takes a gesture from the
 * children once it passes the touch slop, or at once when it began by stopping a fling.
 * onTouchEvent then drags by the finger's movement and flings on release. Every position change,
 * from a drag or from a fling step in computeScroll, goes through scrollTo, which clamps to the
 * child's extent and notifies the scroll listener. lastX and lastY are shared by both handlers as
 * the previous touch point.
 */
package com.valredex.venue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its one child both ways within the child's bounds, by drag or fling, and reports each
 * move, fling and stopped fling to its listeners.
 */
public class CustomScrollView extends FrameLayout {
	public interface ScrollListener {
		void scrollTo(int x, int y);
	}

	public interface FlingListener {
		void flingListener(int velocityX, int velocityY);
	}

	public interface AbortAnimationListener {
		void abortAnimation();
	}

	private OverScroller scroller;
	private VelocityTracker tracker;
	private float lastX, lastY;
	/**
	 * dragging stays true from the moment a gesture is taken until up or cancel, so later events
	 * stay with this view.
	 */
	private boolean flingEnabled = true, dragging;
	/**
	 * Platform thresholds scaled to the screen: movement past touchSlop is a drag, and release
	 * speeds above minVelocity fling, capped at maxVelocity.
	 */
	private int touchSlop, minVelocity, maxVelocity;
	private ScrollListener scrollListener;
	private FlingListener flingListener;
	private AbortAnimationListener abortListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minVelocity = vc.getScaledMinimumFlingVelocity();
		maxVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setScrollListener(ScrollListener l) {
		scrollListener = l;
	}

	public void setFlingListener(FlingListener l) {
		flingListener = l;
	}

	public void setAbortAnimationListner(AbortAnimationListener l) {
		abortListener = l;
	}

	public void setFlingEnabled(boolean enabled) {
		flingEnabled = enabled;
	}

	/**
	 * Stops a running fling without telling abortListener, unlike stopFling.
	 */
	public void setAbortAnimateStop() {
		if (!scroller.isFinished())
			scroller.abortAnimation();
	}

	public void fling(int velocityX, int velocityY) {
		// The bounds 0 to maxX and 0 to maxY keep the fling inside the child, and the invalidate
		// starts the computeScroll loop that moves the view.
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxX(), 0, maxY());
		postInvalidateOnAnimation();
	}

	// the child keeps its own size, however large
	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Margins and the space the parent offers are ignored.
		child.measure(any, any);
	}

	private int maxX() {
		// How far the child overhangs this view: a child 1500 wide in a view 1000 wide gives 500,
		// and a smaller child or no child gives 0.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	private int maxY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Clamping here covers drags, flings and outside calls alike, and the listener hears the
		// clamped position. For example, scrollTo(-20, 900) with maxY 500 lands at (0, 500).
		super.scrollTo(Math.max(0, Math.min(x, maxX())), Math.max(0, Math.min(y, maxY())));
		if (scrollListener != null)
			scrollListener.scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public void computeScroll() {
		// Each frame takes the scroller's next position and asks for another frame, until the
		// fling ends or is aborted.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	// a touch during a fling stops it; the touch is then no tap
	private boolean stopFling() {
		if (scroller.isFinished())
			return false;
		scroller.abortAnimation();
		if (abortListener != null)
			abortListener.abortAnimation();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			// dragging starts true only when a fling was stopped, so that touch is taken from the
			// children at once. Otherwise they keep the gesture until it moves past the slop.
			dragging = stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)
				dragging = true;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker lives for one gesture: it is obtained on the gesture's first event and
		// recycled on up or cancel.
		if (tracker == null)
			tracker = VelocityTracker.obtain();
		tracker.addMovement(ev);
		float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down, and it also ends a running fling.
			stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves by the finger's travel since the last event, reversed: a finger moving 30 px
			// left gives scrollBy(30, 0), so the content follows the finger.
			scrollBy((int) (lastX - x), (int) (lastY - y));
			break;
		case MotionEvent.ACTION_UP:
			tracker.computeCurrentVelocity(1000, maxVelocity);
			// Negated because scroll offsets grow opposite to finger motion.
			int vx = -(int) tracker.getXVelocity(), vy = -(int) tracker.getYVelocity();
			if (Math.abs(vx) > minVelocity || Math.abs(vy) > minVelocity) {
				// The listener hears every fast release, whether or not this view flings itself.
				if (flingListener != null)
					flingListener.flingListener(vx, vy);
				if (flingEnabled)
					fling(vx, vy);
			}
			// then ends the touch as a cancel does
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			tracker.recycle();
			tracker = null;
			break;
		}
		// Stored on every event, so the next move is measured from here.
		lastX = x;
		lastY = y;
		return true;
	}
}

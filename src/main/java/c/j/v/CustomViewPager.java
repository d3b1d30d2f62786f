/*
 * A ViewPager that lets a zoomable TouchImageView keep horizontal drags until paging is allowed.
 * Each touch and intercept call computes the finger's offset from the last ACTION_DOWN. The event
 * goes to ViewPager only when the image can let the pager scroll, or when the image sits at an
 * edge and the finger moves away from that edge. mCurrentView must be set before the first touch
 * event.
 */
package c.j.v;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import c.j.t.TouchImageView;

/**
 * <p>
 * 功能：自定义ViewPager
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Position of the first pointer at the last ACTION_DOWN; MOVE and UP offsets are measured from
	 * it.
	 */
	PointF last;
	public TouchImageView mCurrentView;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float[] handleMotionEvent(MotionEvent ev) {

		// Returns {dx, dy} for MOVE and UP, and null for DOWN or any other action. Example: DOWN
		// at x 300, then MOVE at x 240, gives dx -60.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(ev.getX(0), ev.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(ev.getX(0), ev.getY(0));
			return new float[] { curr.x - last.x, curr.y - last.y };
		}
		return null;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// 不考虑事件拦截，只要手指抬起，事件总能向下传递
			super.onTouchEvent(ev);
		}

		float[] diffXY = handleMotionEvent(ev);
		// Paging is allowed when the image permits it. At the right edge only a leftward drag (dx
		// < 0) pages, and at the left edge only a rightward one. A null offset at either edge also
		// goes through, so the pager sees the gesture start.
		if (mCurrentView.pagerCanScroll()) {
			intercepted = super.onTouchEvent(ev);
		}

		else if (diffXY != null && mCurrentView.onRightSide && diffXY[0] < 0) {
			intercepted = super.onTouchEvent(ev);
		} else if (diffXY != null && mCurrentView.onLeftSide && diffXY[0] > 0) {
			intercepted = super.onTouchEvent(ev);
		} else if (diffXY == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			intercepted = super.onTouchEvent(ev);
		}

		return intercepted;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

		// Same rule as onTouchEvent, applied to interception, so the image keeps the event unless
		// paging is allowed.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(ev);
		}

		float[] diffXY = handleMotionEvent(ev);
		if (mCurrentView.pagerCanScroll()) {
			try {
				// An exception from ViewPager here leaves intercepted false, so the child keeps
				// the event.
				intercepted = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {

			}
		} else if (diffXY != null && mCurrentView.onRightSide && diffXY[0] < 0) {

			intercepted = super.onInterceptTouchEvent(ev);
		} else if (diffXY != null && mCurrentView.onLeftSide && diffXY[0] > 0) {

			intercepted = super.onInterceptTouchEvent(ev);
		} else if (diffXY == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			intercepted = super.onInterceptTouchEvent(ev);
		}

		return intercepted;
	}
}

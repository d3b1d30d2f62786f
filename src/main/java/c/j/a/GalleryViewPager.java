/*
 * Extends ViewPager so that a swipe turns the page only when the current zoomable image allows it.
 * Each touch first goes through handleMotionEvent, which records the first finger's position on
 * ACTION_DOWN and reports the offset from that point on MOVE and UP. onTouchEvent and
 * onInterceptTouchEvent pass the event on to ViewPager only if mCurrentView allows paging, or if
 * the image sits at an edge and the drag moves away from that edge.
 */
package c.j.a;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import c.j.t.TouchImageView;

/**
 * 封装ViewPager，处理触屏事件冲突
 */
public class GalleryViewPager extends ViewPager
{
	/**
	 * Position of the first pointer at the last ACTION_DOWN; every offset is measured from it.
	 */
	PointF		last;

	/**
	 * Must be set before touch events arrive. The pager adapters set it in setPrimaryItem to the
	 * page being shown.
	 */
	public TouchImageView	mCurrentView;

	public GalleryViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GalleryViewPager(Context context)
	{
		super(context);
	}

	private float[] handleMotionEvent(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				PointF curr = new PointF(event.getX(0), event.getY(0));
				// Example: a down at x=300 followed by a move to x=220 gives distance[0] = -80, a
				// leftward drag.
				float[] distance = { curr.x - last.x, curr.y - last.y };
				return distance;
			case MotionEvent.ACTION_DOWN:
				// There is no break, so DOWN falls through: it records the point and then returns
				// null like CANCEL.
				last = new PointF(event.getX(0), event.getY(0));
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_DOWN:
				return null;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean canHandle = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			// On UP the event reaches ViewPager here even when the checks below refuse it, so
			// ViewPager always sees the end of a gesture.
			super.onTouchEvent(event);
		}

		//处理触屏事件冲突   
		float[] distance = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll())
		{
			canHandle = super.onTouchEvent(event);
		}
		else if (distance != null && mCurrentView.onRightSide && distance[0] < 0)
		{
			// Reached when the image is at its right edge and the drag is leftward (negative dx);
			// the next branch mirrors this for the left edge with positive dx.
			canHandle = super.onTouchEvent(event);
		}
		else if (distance != null && mCurrentView.onLeftSide && distance[0] > 0)
		{
			canHandle = super.onTouchEvent(event);
		}
		else if (distance == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
		{
			// distance is null on DOWN, CANCEL and POINTER_DOWN, so those events reach ViewPager
			// whenever the image touches either edge.
			canHandle = super.onTouchEvent(event);
		}
		return canHandle;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean canHandle = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			super.onInterceptTouchEvent(event);
		}
		float[] distance = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll())
		{
			try
			{
				canHandle = super.onInterceptTouchEvent(event);
			}
			catch (Exception e)
			{
			}
		}
		else if (distance != null && mCurrentView.onRightSide && distance[0] < 0)
		{
			canHandle = super.onInterceptTouchEvent(event);
		}
		else if (distance != null && mCurrentView.onLeftSide && distance[0] > 0)
		{
			canHandle = super.onInterceptTouchEvent(event);
		}
		else if (distance == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
		{
			canHandle = super.onInterceptTouchEvent(event);
		}
		return canHandle;
	}

}

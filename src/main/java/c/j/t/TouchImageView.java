/*
 * Shows an image through a matrix that first fits it to the view and then follows gestures. Two
 * fingers scale around their midpoint, between the fitted size and four times it, and one finger
 * pans once the image is zoomed. After every change, keepInView recentres or clamps the image and
 * records whether its left and right edges touch the view's edges. With pagerCanScroll, this lets
 * an enclosing pager decide when to take a swipe. fit sets fitScale, the base that zoom divides
 * by.
 */
package c.j.t;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * <p>
 * 功能：可缩放拖动的图片，两指缩放，放大后单指拖动
 */
public class TouchImageView extends ImageView {

	/**
	 * Relative to the fitted size: 4 allows four times the fitted scale.
	 */
	private static final float MAX_ZOOM = 4f;

	/**
	 * True while the image's left or right edge lies at the view's edge; with the image not
	 * zoomed past the view's width, both are true.
	 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;
	/**
	 * Only stored here; drawing uses the drawable set through setImageBitmap.
	 */
	public Bitmap paperBitmap;

	private Matrix matrix = new Matrix();
	/**
	 * A snapshot taken when the second finger lands. Each move rescales from it, so the factor is
	 * measured against the start and does not compound.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF last = new PointF();
	private PointF mid = new PointF();
	private float startDistance;
	private float fitScale = 1f;
	private boolean zooming;

	public TouchImageView(Context context) {
		// MATRIX scale type is needed for setImageMatrix to take effect.
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setPaper(Bitmap bitmap) {
		paperBitmap = bitmap;
	}

	/**
	 * The pager may turn the page only while the image is not zoomed.
	 */
	public boolean pagerCanScroll() {
		// The 0.01 margin absorbs float rounding left after scaling back to the fitted size.
		return zoom() <= 1.01f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Refitting makes each new image start unzoomed and centred.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the size is 0 and fit returns early, so this call does the first real fit.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touches pass on while there is no image.
		if (getDrawable() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Remembered so the first pan moves by the distance from the touch point.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			savedMatrix.set(matrix);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			// Fingers closer than 10 px do not start a zoom, so the factor is never divided by a
			// near-zero distance.
			zooming = startDistance > 10f;
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() > 1) {
				// Example: fingers moving from 200 px to 300 px apart give 1.5 times the saved
				// matrix.
				float factor = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(factor, factor, mid.x, mid.y);
				// Shrinking below the fitted size snaps back to fit.
				if (zoom() < 1f) {
					fit();
					return true;
				}
				if (zoom() > MAX_ZOOM) {
					// Example: zoom 5 gives back = 0.8, which brings the zoom to 4.
					float back = MAX_ZOOM / zoom();
					matrix.postScale(back, back, mid.x, mid.y);
				}
			} else if (!zooming && !pagerCanScroll()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			}
			// Updated on zoom moves too, so a pan after one finger lifts starts from the current
			// point.
			last.set(event.getX(), event.getY());
			keepInView();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the zoom, and a finger left down then pans.
			zooming = false;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float zoom() {
		float[] values = new float[9];
		matrix.getValues(values);
		// X scale alone is enough because scaling is always uniform. Dividing by fitScale makes
		// the fitted view 1.
		return values[Matrix.MSCALE_X] / fitScale;
	}

	/**
	 * Shows the whole image centred in the view, not zoomed.
	 */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Example: a 480x800 view and a 960x1280 image give min(0.5, 0.625) = 0.5, so the image
		// becomes 480x640. keepInView then centres it vertically with an 80 px shift.
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(fitScale, fitScale);
		keepInView();
	}

	/**
	 * Centres a side that is smaller than the view, and pulls a larger one back to the edges.
	 */
	private void keepInView() {
		Drawable d = getDrawable();
		// Mapping the image bounds through the matrix gives its on-screen rectangle.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = shift(rect.left, rect.right, getWidth());
		float dy = shift(rect.top, rect.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		// The half-pixel tolerance keeps float error from clearing the edge flags.
		onLeftSide = rect.left + dx >= -0.5f;
		onRightSide = rect.right + dx <= getWidth() + 0.5f;
		setImageMatrix(matrix);
	}

	private float shift(float start, float end, int size) {
		if (end - start <= size) {
			// A side no larger than the view is centred. Example: 300 px wide at start 0 in a 480
			// px view shifts by 90.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
